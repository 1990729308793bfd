/*
 * Displays a transport card that was fetched before this screen opens. The fragment receives a
 * TtpCard through newInstance or setCard, and once its view exists it fills the type, serial and
 * status labels, wires an info icon that opens CardDetailDialog, hides the shared action button
 * and lists the card's titles with an adapter picked by the card's origin. System bar insets are
 * applied as margins on the base container. A cloud content item is opened for the bottom slot
 * whether or not a card was set. The card lives only in a field, so it must be set before
 * onViewCreated.
 */
package metro.ttp.ui;

import app.base.BaseMetroListFragment;
import app.media.ViewUtils;

import metro.ttp.adapters.LatTitleAdapter;
import metro.ttp.adapters.CrtmTitleAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.ttp.TtpCard;

/**
 * Fragmento que muestra el saldo y datos de las tarjetas TTP (CRTM y LAT)
 */
public class CardInfoFragment extends BaseMetroListFragment{

	/**
	 * Selection from the base list class is ignored; the body does nothing.
	 */
	@Override
	public void setSelectedItem(Object item) {}

	/**
	 * Datos de tarjeta a mostrar
	 */
	private TtpCard card;

	/**
	 * Carga los datos de serie, tipo y estado sobre los componentes visuales.
	 */
	private void bindCardInfo(View v) {
		TextView   txtTypeCard   = v.findViewById(R.id.txtTypeCard);
		TextView   txtStatusCard = v.findViewById(R.id.txtDescripcionEstado);

		// Status lines are shown one per line, e.g. ["A", "B"] becomes "A\nB". A null or empty
		// list hides the label with GONE so it takes no space.
		if(card.getStatusDescriptions() != null && !card.getStatusDescriptions().isEmpty()){
			String lineSeparator = "\n";
			String descriptions = String.join(lineSeparator, card.getStatusDescriptions());
			txtStatusCard.setText(descriptions);
			txtStatusCard.setVisibility(View.VISIBLE);
		}
		else{
			txtStatusCard.setVisibility(View.GONE);
		}
		TextView   txtSerie      = v.findViewById(R.id.txtSerie);

		txtSerie.setText(card.getNumSerieChip());
		String tipo;
		// Any card that is not multi is labelled mono; there is no third label.
		if(card.esTarjetaMulti()){
			tipo = getResources().getString(R.string.header_multi_title);
		}
		else{
			tipo = getResources().getString(R.string.tarjeta_mono);
		}

		txtTypeCard.setText(tipo);
	}

	/**
	 * Configura el botón de detalles para mostrar más información.
	 */
	private void bindDetailsButton(View v) {
		ImageView detailsButton = (ImageView) v.findViewById(R.id.infoButton);
		detailsButton.setClickable(true);
		detailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCardDetails();
			}
		});
	}
	private void hideActionButton(View v){
		Button actionButton = v.findViewById(R.id.accion);
		actionButton.setVisibility(View.GONE);
	}

	/**
	 * Turns system bar insets into margins on the given view, e.g. a top bar inset of 24 px gives
	 * topMargin 24, so content stays clear of the bars. The view's layout params must be
	 * MarginLayoutParams or the cast fails. Returning CONSUMED stops the insets from reaching the
	 * view's children.
	 */
	private static WindowInsetsCompat applyInsetMargins(View view, WindowInsetsCompat insets) {
		final Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		lp.bottomMargin = inset.bottom;
		lp.topMargin = inset.top;
		lp.rightMargin = inset.right;
		lp.leftMargin = inset.left;
		view.setLayoutParams(lp);
		return WindowInsetsCompat.CONSUMED;
	}

	private void showCardDetails() {
		// Passes this fragment's card and host activity; if card is null, the dialog dismisses
		// itself as soon as it is created.
		CardDetailDialog
			.newInstance(
				this.card,
				this.metroActivity)
				.show(
						metroActivity.getSupportFragmentManager(),
						"Mas_Info_Tarjeta");
	}

	/**
	 * Crea una nueva instancia del fragmento con los datos de la tarjeta.
	 */
	public static CardInfoFragment newInstance(TtpCard tarjeta) {
		CardInfoFragment fragment = new CardInfoFragment();
		fragment.setCard(tarjeta);
		return fragment;
	}

	/**
	 * Establece los datos de tarjeta
	 * 
	 * @param tarjeta
	 *            Datos de la tarjeta a mostrar
	 */
	public void setCard(TtpCard tarjeta) {
		this.card = tarjeta;
	}

	@Override
	public String getTagEstadistica() {
		return "Tarjeta_TTP";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View resultado = inflater.inflate(R.layout.fragment_base_lat, container, false);
		return resultado;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View vista, Bundle savedInstanceState) {
		ViewUtils.setupView(vista);
		ViewCompat.setOnApplyWindowInsetsListener(vista.findViewById(R.id.base_fragment), (v, insets) -> applyInsetMargins(v, insets));
		super.onViewCreated(vista, savedInstanceState);
		// Without a card nothing is bound, so the labels keep their layout defaults, but the cloud
		// item below is still opened.
		if (this.card!=null) {
			bindCardInfo(vista);
			bindDetailsButton(vista);
			hideActionButton(vista);

			// The title list is dereferenced directly, so it must be non-null. An empty list
			// leaves the ListView without an adapter.
			if (card.getListaTitulos().size() > 0) {
				ListView   list       = vista.findViewById(android.R.id.list);
				TextView   empty      = vista.findViewById(android.R.id.empty);

				// CRTM and LAT titles use different row adapters over the same list; any other
				// origin binds nothing.
				switch (card.getOrigen()) {
				case CRTM:
					list.setEmptyView(empty);
					list.setAdapter(new CrtmTitleAdapter(metroActivity, card.getListaTitulos()));
					break;

				case LAT:
					list.setEmptyView(empty);
					list.setAdapter(new LatTitleAdapter(metroActivity, card.getListaTitulos()));
					break;
				default:
					break;
				}
			}
		}

		metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);

    }
}
