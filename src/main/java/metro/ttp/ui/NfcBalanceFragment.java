/*
 * Shows whether a contactless card that was read before this screen opens still has balance. The
 * DatosCompra is stored by newInstance or setNfcCard and read once in onViewCreated. That method
 * applies system bar insets as margins on the base container, picks one of three messages for the
 * balance label, and opens a cloud content item for the bottom slot.
 */
package metro.ttp.ui;

import app.base.BaseMetroFragment;
import app.media.ViewUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.ttp.DatosCompra;

/**
 * Fragmento que muestra el saldo de la tarjeta sin contacto
 */
public class NfcBalanceFragment extends BaseMetroFragment {

	/**
	 * May be null; onViewCreated then shows the card-not-identified message instead of a balance
	 * state.
	 */
	private DatosCompra nfcCard;
	
	/**
	 * System bar insets become the view's four margins, e.g. a bottom inset of 48 px gives
	 * bottomMargin 48. They are consumed so that child views don't apply them a second time; the
	 * layout params must be MarginLayoutParams.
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

	public static NfcBalanceFragment newInstance(DatosCompra nfcCard) {
		NfcBalanceFragment fragment = new NfcBalanceFragment();
		fragment.setNfcCard(nfcCard);
		return fragment;
	}

	public DatosCompra getNfcCard() {
		return nfcCard;
	}

	public void setNfcCard(DatosCompra nfcCard) {
		this.nfcCard = nfcCard;
	}

	@Override
	public String getTagEstadistica() {
		return "Saldo_NFC";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View resultado = inflater.inflate(R.layout.fragment_base_tsc, container, false);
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
		final TextView txtSaldoDisponible = vista.findViewById(R.id.txtSaldoDisponible);
		final DatosCompra tarjeta = nfcCard;
		if (tarjeta != null) {
			// Only a positive amount counts as available, e.g. 150 shows the available message. An
			// amount of 0 or below shows the exhausted message.
			if (tarjeta.getImporte()>0) {
				txtSaldoDisponible.setText(metroActivity.getString(R.string.saldo_disponible) );
			} else {
				txtSaldoDisponible.setText(metroActivity.getString(R.string.saldo_agotado) );
			}
		} else {
			txtSaldoDisponible.setText(metroActivity.getString(R.string.tarjeta_no_identificada) );
		}
		metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);

	}

}
