package app.saldo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseMetroFragment;

import es.eltara.metroandroid.R;

/**
 * Fragmento que presenta la consulta de saldo de la tarjeta: lleva a la lectura por NFC o a la
 * consulta por número de tarjeta.
 */
public class SaldoFragment extends BaseMetroFragment {

	public static SaldoFragment newInstance() {
		return new SaldoFragment();
	}

	@Override
	public String getTagEstadistica() {
		return "Promocion_Saldo";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_saldo, container, false);
	}

	@Override
	public void onViewCreated(View vista, Bundle savedInstanceState) {
		super.onViewCreated(vista, savedInstanceState);
		bindButton(R.id.boton_consulta_nfc, R.string.lbl_consulta_saldo_ttp);
		bindButton(R.id.boton_consulta_numero, R.string.nfc_balance_partial);
	}
}
