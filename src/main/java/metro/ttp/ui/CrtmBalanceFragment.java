/*
 * Lets the user enter a card number, pick its prefix from a spinner, save both to preferences, and
 * request the card's balance. On view creation the saved prefix and number are loaded first; then
 * the buttons are wired, and the spinner and text field are filled from those values. Both buttons
 * run validateInput, which also copies the typed number into cardNumber, so saving and querying
 * use the text currently shown. A query runs BalanceRequestTask with the prefix and number joined
 * and passes this fragment as its BalanceListener. saldoLoaded then either forwards the returned
 * card to the listener or shows a generic error dialog.
 */
package metro.ttp.ui;

import app.callbacks.BalanceListener;

import app.base.BaseMetroFragment;
import app.base.ConfirmDialogFragment;
import app.media.TaskRunner;

import app.ui.spinners.StationSpinnerAdapter;

import app.prefs.Preferences;
import app.tasks.BalanceRequestTask;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.ttp.RespuestaTarjeta;
import es.eltara.metroandroid.servicios.DialogosAlerta;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.util.Arrays;

/**
 * Fragmento que muestra la pantalla de Tarjeta de Transportes de la
 * Comunidad de Madrid.
 */
public class CrtmBalanceFragment extends BaseMetroFragment implements AdapterView.OnItemSelectedListener, BalanceListener {

	/**
	 * cardPrefix follows the spinner selection, and cardNumber is refreshed from numberInput on
	 * each validation; both start from the saved preferences.
	 */
	private String	  cardPrefix;
	private String	  cardNumber;
	private EditText  numberInput;

	/**
	 * Listener del botón de guardar, que pide confirmación antes de guardar
	 * la tarjeta en las preferencias.
	 */
	private class ShowSaveDialogListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Solo se ofrece guardar si el formato de la tarjeta es correcto
			if (validateInput()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(metroActivity);

				builder.setTitle(R.string.confirmar_guardado).setMessage(metroActivity.getBaseContext().getString(R.string.guardar_tarjeta)).setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores the values validateInput has just read. These keys are the ones
						// loadSavedCard reads, so the saved card is restored the next time the
						// view is created.
						Preferences.putString(metroActivity, "numero_tarjeta_ttp", cardNumber);
						Preferences.putString(metroActivity, "prefijo_tarjeta_ttp", cardPrefix);
					}
				}).setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		}
	}

	/**
	 * Listener que se ocupará de lanzar la tarea de consulta del saldo.
	 */
	private class ShowBalanceQueryListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Comprobamos que el número de tarjeta está bien formado y
            // que hay conexión
            if (validateInput() && ConnectionUtils.isNetworkAvailable(metroActivity)) {
                requestBalance();
            }
        }
    }

	private void loadSavedCard(){
		// Missing keys give null, so a first visit shows no number and no matching prefix.
		cardPrefix = Preferences.getString(metroActivity, "prefijo_tarjeta_ttp", null);
		cardNumber = Preferences.getString(metroActivity, "numero_tarjeta_ttp", null);
	}
	private void requestBalance(){
		// The request number is the prefix directly followed by the ten digits, e.g. prefix P and
		// 0123456789 give "P0123456789".
		final String num  = cardPrefix + cardNumber;
		TaskRunner.execute(new BalanceRequestTask(metroActivity, num, this));
	}
	private void bindQueryButton(View v){
		((Button) v.findViewById(R.id.consultar_boton)).setOnClickListener(new ShowBalanceQueryListener());
	}
	private void bindSaveButton(View v){
		((Button) v.findViewById(R.id.guardar_boton)).setOnClickListener(new ShowSaveDialogListener());		
	}
	
	private void bindNumberInput(View v){
		numberInput = (EditText) v.findViewById(R.id.numero_tarjeta);
		numberInput.setText(cardNumber);
	}
	
	private void setupPrefixSpinner(View v){
		
		Spinner spinner = (Spinner) v.findViewById(R.id.spinner_tipo_tarjeta);
		

		String[] prefixes = metroActivity.getResources().getStringArray(R.array.prefijos_tarjeta);
		ArrayAdapter adapter = new StationSpinnerAdapter(metroActivity, prefixes, R.layout.spinner_item_transparent_layout);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner.setAdapter(adapter);
		// The listener is attached before the saved prefix is selected, so selection changes write
		// cardPrefix through onItemSelected.
		spinner.setOnItemSelectedListener(this);
		// The position is looked up in the same string array that feeds the adapter. With no saved
		// prefix, or one that is not in the array, indexOf returns -1.
		spinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.prefijos_tarjeta)).indexOf(cardPrefix));
	}
		
	
	/**
	 * Comprueba que los datos de entrada (Prefijo y número de tarjeta) son
	 * correctos para una consulta de saldo.
	 * 
	 * @return true si los datos son correctos
	 */	
	private boolean validateInput(){
        // cardNumber is overwritten with the field's text even when validation then fails.
        cardNumber = numberInput.getText().toString();

        // Checks run in order and only the first failure is shown: missing prefix, then an empty
        // number, then anything other than exactly ten digits. For example, "123456789" (nine
        // digits) or "12345678A9" fail, and "0123456789" passes.
        if (TextUtils.isEmpty(cardPrefix)) {
            Toast.makeText(metroActivity, getResourceString(R.string.debe_seleccionar_tipo), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(metroActivity, getResourceString(R.string.debe_rellenar_num_tarjeta), Toast.LENGTH_LONG).show();
        } else if (cardNumber.length() != 10 || !TextUtils.isDigitsOnly(cardNumber)) {
            Toast.makeText(metroActivity, getResourceString(R.string.tarjeta_mal_formada), Toast.LENGTH_LONG).show();
        } else {
            return true;
        }

        return false;
    }

	/**
	 * Crea una nueva instancia del fragmento.
	 */
	public static CrtmBalanceFragment newInstance() {
		CrtmBalanceFragment fragment = new CrtmBalanceFragment();
		return fragment;
	}

	@Override
	public String getTagEstadistica() {
		return "Saldo_CRTM";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View resultado = inflater.inflate(R.layout.fragment_base_crtm, container, false);
		return resultado;
	}

	@Override
	public void onItemSelected(AdapterView<?> a, View view, int pos, long l) {
		// The spinner items are the prefix strings themselves, so the selected item is stored as
		// is.
		cardPrefix = (String) a.getItemAtPosition(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		cardPrefix = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View vista, Bundle savedInstanceState) {
		
		super.onViewCreated(vista, savedInstanceState);
		// Must run before setupPrefixSpinner and bindNumberInput, which read cardPrefix and
		// cardNumber to restore the saved card.
		loadSavedCard();
		bindQueryButton(vista);
		bindSaveButton(vista);	
		setupPrefixSpinner(vista);
		bindNumberInput(vista);

	}

	/**
	 * Procesa la respuesta a la consulta de saldo. Según el resultado de la
	 * consulta abre la ventana de información o arroja un error.
	 * 
	 * @param respuesta
	 */
	@Override
	public void saldoLoaded(RespuestaTarjeta respuesta) {
		// A null response or a null result type is ignored without any message.
		if (respuesta != null && respuesta.getTipoResultado() != null) {
			String      titulo;
			String      mensaje;
		
			switch (respuesta.getTipoResultado()) {
			case OK:
				// On success the card is handed on with the info_ttp title id. Nothing happens if
				// there is no listener or the response carries no card.
				if (listener != null && respuesta.getTarjetaTTP() != null) {
					listener.onIndexedItem(R.string.info_ttp, respuesta.getTarjetaTTP());
				}
				break;
			case ERROR_CONEXION:
			case ERROR_CONEXION_TARJETA:
			case ERROR_GET_SALDO:
			case ERROR_LAT:
			case ERROR_NO_STATUS_EN_RESPUESTA:
			case ERROR_PARSEO_RESPUESTA_CRTM:
			case ERROR_PARSEO_RESPUESTA_LAT:
			case ERROR_STATUS_NO_HEXADECIMAL:
			// Every listed failure shows the same title and message, so the specific cause never
			// reaches the user.
			case INDETERMINADO:
				// error generico
				titulo = getResources().getString(R.string.upss);
				mensaje = getResources().getString(R.string.error_generico);
				DialogosAlerta.mostrarDialogoSimple(
					metroActivity,
					ConfirmDialogFragment.ButtonMode.SOLO_BOTON_OK,
					titulo,
					mensaje,
					null);

				break;
			// Result types not listed above are ignored.
			default:
				break;
			}
		}
	}
}
