/*
 * Looks up a transport card's balance by number on a remote service in the background and delivers
 * a RespuestaTarjeta to the listener on the UI thread. onPreExecute shows a cancellable progress
 * dialog unless the activity is finishing. doInBackground posts the number as form field
 * TTPNumber, parses the JSON with Gson and maps the outcome to a result type. toCard, balance and
 * text turn the nested reply into a TtpCard with profiles and TemporalCrtmTitle titles.
 * onPostExecute hands the result over and then dismisses the dialog.
 */
package app.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.callbacks.BalanceListener;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.ttp.Concepto;
import es.eltara.metroandroid.modelo.ttp.Perfil;
import es.eltara.metroandroid.modelo.ttp.Respuesta;
import es.eltara.metroandroid.modelo.ttp.RespuestaTarjeta;
import es.eltara.metroandroid.modelo.ttp.SaldoCrtm;
import es.eltara.metroandroid.modelo.ttp.TemporalCrtmTitle;
import es.eltara.metroandroid.modelo.ttp.TransportTitle;
import es.eltara.metroandroid.modelo.ttp.TtpCard;
import es.eltara.metroandroid.modelo.ttp.TtpSearchResponse;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries the balance of a card by its number (prefix and ten digits) and hands the result to the
 * listener: the card with its profiles and its contracts as temporal CRTM titles.
 */
public class BalanceRequestTask extends AsyncTask<Void, Void, RespuestaTarjeta> {

    /** The address of the balance-by-number service is not in the code; this placeholder stands in for it. */
    private static final String URL = "https://consultasaldo.example/SS_prepagoConsultaSaldo";

    private final Activity activity;
    private final String cardNumber;
    private final BalanceListener listener;
    /**
     * Stays null when the activity was already finishing at start; onPostExecute checks for that
     * before dismissing.
     */
    private ProgressDialog progressDialog;

    public BalanceRequestTask(Activity activity, String cardNumber, BalanceListener listener) {
        this.activity = activity;
        this.cardNumber = cardNumber;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (!activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, null,
                    activity.getString(R.string.saldo_progress), true, true,
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog cancels the task with interruption, so
                            // onPostExecute does not run and the listener receives no result.
                            cancel(true);
                        }
                    });
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected RespuestaTarjeta doInBackground(Void... params) {
        RespuestaTarjeta respuesta;
        Map<String, String> form = new HashMap<String, String>();
        form.put("TTPNumber", cardNumber);
        try {
            String json = ConnectionUtils.sendRequest(URL, form, activity, "UTF-8", false, ConnectionUtils.ConnectionType.CONSULTA_SALDO);
            TtpSearchResponse reply = new Gson().fromJson(json, TtpSearchResponse.class);
            TtpSearchResponse.TtpSearchResult search = reply != null && reply.consulta != null ? reply.consulta.search : null;
            // A missing consulta or search level, or a zero result code with no data, counts as an
            // unreadable reply. A non-zero code with no data falls to the rejection branch
            // instead.
            if (search == null || (search.resultCode == 0 && search.data == null)) {
                // A reply without the expected levels (consulta, search, data) cannot be read.
                respuesta = new RespuestaTarjeta(Respuesta.TipoResultado.ERROR_PARSEO_RESPUESTA_CRTM);
            } else if (search.resultCode != 0) {
                // A non-zero result code means the service refused the query, and its description
                // is only logged.
                Log.e(activity.getPackageName(), "Consulta de saldo rechazada: " + search.description);
                respuesta = new RespuestaTarjeta(Respuesta.TipoResultado.ERROR_GET_SALDO);
            } else {
                respuesta = new RespuestaTarjeta(Respuesta.TipoResultado.OK);
                respuesta.setTarjetaTTP(toCard(search));
            }
        } catch (IOException e) {
            Log.e(activity.getPackageName(), "Error en la consulta de saldo", e);
            respuesta = new RespuestaTarjeta(Respuesta.TipoResultado.ERROR_CONEXION);
            // The connection error carries the service address as its parameter.
            respuesta.getTipoResultado().setParam(URL);
        } catch (JsonParseException e) {
            Log.e(activity.getPackageName(), "Respuesta de saldo no valida", e);
            respuesta = new RespuestaTarjeta(Respuesta.TipoResultado.ERROR_PARSEO_RESPUESTA_CRTM);
        }
        // Set after the try so that every branch, including both catch blocks, is tagged as a CRTM
        // query.
        respuesta.setTipoConsulta(Respuesta.TipoConsulta.CRTM);
        return respuesta;
    }

    private TtpCard toCard(TtpSearchResponse.TtpSearchResult search) {
        TtpSearchResponse.TtpData data = search.data;
        TtpCard card = new TtpCard();
        card.setOrigen(TtpCard.CardOrigin.CRTM);
        // Prefers the number the service echoes back and falls back to the queried number when
        // ttpNumber is absent.
        card.setCardNumber(data.ttpNumber != null ? data.ttpNumber.cardNumber : cardNumber);
        card.setNumSerieChip(data.serialNumber);
        card.setFechaIniValidez(data.startDate);
        card.setFechaFinValidez(data.endDate);

        List<Perfil> perfiles = new ArrayList<Perfil>();
        // Missing profile wrappers give an empty list, never null.
        if (data.profilesWrapper != null && data.profilesWrapper.profiles != null) {
            for (TtpSearchResponse.UserProfileEntry entry : data.profilesWrapper.profiles) {
                Perfil perfil = new Perfil();
                perfil.setNombre(entry.profileName);
                perfil.setFechaIniValidez(entry.startDate);
                perfil.setFechaFinValidez(entry.endDate);
                perfiles.add(perfil);
            }
        }
        card.setListaPerfiles(perfiles);

        List<TransportTitle> titulos = new ArrayList<TransportTitle>();
        // Contracts live under search.result, not under data, and any missing level gives an empty
        // title list.
        if (search.result != null && search.result.contractsWrapper != null && search.result.contractsWrapper.contracts != null) {
            for (TtpSearchResponse.ContractEntry contract : search.result.contractsWrapper.contracts) {
                TemporalCrtmTitle titulo = new TemporalCrtmTitle();
                titulo.getDatosGenerales().setNombre(text(contract.contractName));
                titulo.getDatosGenerales().setPerfil(text(contract.contractType));
                // Both carga and recarga take three label and value pairs: expiry, use and first
                // validation. If none of the three values is present, the balance stays null.
                titulo.setCarga(balance(
                        R.string.carga_caducidad_valor, contract.chargeDate,
                        R.string.carga_uso_valor, contract.chargeEndDate,
                        R.string.carga_primera_validacion_valor, contract.chargeFirstUseDate));
                titulo.setRecarga(balance(
                        R.string.recarga_caducidad_valor, contract.rechargeDate,
                        R.string.recarga_uso_valor, contract.rechargeEndDate,
                        R.string.recarga_primera_validacion_valor, contract.rechargeFirstUseDate));
                titulos.add(titulo);
            }
        }
        card.setListaTitulos(titulos);
        return card;
    }

    /**
     * Concepts in the order given (label resource, value, ...); a value flagged nil or empty adds
     * none, and a balance without any concept is null.
     */
    private SaldoCrtm balance(Object... labelsAndValues) {
        SaldoCrtm saldo = null;
        // Arguments alternate a label resource id and a NullableText value, so their count must be
        // even; i steps two at a time, once per pair.
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            String valor = text((TtpSearchResponse.NullableText) labelsAndValues[i + 1]);
            if (!TextUtils.isEmpty(valor)) {
                Concepto concepto = new Concepto();
                // The order is the pair index, not the count of concepts added. For example, if
                // only the second and third values exist, they get orders 1 and 2.
                concepto.setOrden(i / 2);
                concepto.setDescripcion(activity.getString((Integer) labelsAndValues[i]));
                concepto.setValor(valor);
                if (saldo == null) {
                    saldo = new SaldoCrtm();
                }
                saldo.anyadirConcepto(concepto);
            }
        }
        return saldo;
    }

    private static String text(TtpSearchResponse.NullableText field) {
        // A field flagged notAvailable reads as null, the same as a missing field.
        return field == null || field.notAvailable ? null : field.name;
    }

    @Override
    protected void onPostExecute(RespuestaTarjeta result) {
        if (listener != null) {
            // The listener is called before the dialog is dismissed, and it receives error results
            // as well as OK ones.
            listener.saldoLoaded(result);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
