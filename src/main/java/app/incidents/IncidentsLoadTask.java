/*
 * Fetches line incident status from a remote service in the background and hands the parsed map to
 * a MapCallback. onPreExecute optionally shows a cancelable progress dialog. loadIncidents posts a
 * request with credentials and format and language parameters, parses the reply with StatusParser,
 * and records a ConnectionUtils result when I/O or parsing fails. On the UI thread,
 * onIncidentsLoaded delivers a non-null map to the callback. On failure it instead empties the
 * line status map of the application's current trip. The result field carries the outcome from the
 * background step to the UI step.
 */
package app.incidents;

import app.callbacks.MapCallback;
import app.parser.StatusParser;

import org.json.JSONException;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.servicios.LocaleManager;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class IncidentsLoadTask extends AsyncTask {

    protected Context context;
    protected LocaleManager.Language language;
    protected MapCallback callback;
    protected boolean showDialog;
    protected ProgressDialog progressDialog;
    protected ConnectionUtils.ResultadoIntentoConexion result;

    public IncidentsLoadTask(Context context, LocaleManager.Language language, MapCallback callback, boolean showDialog) {
        this.language = language;
        this.context = context;
        this.callback = callback;
        this.showDialog = showDialog;
    }

    /**
     * _format=json is always sent. language=en is added for any language other than Spanish, and
     * Spanish sends no language key.
     */
    private HashMap buildParams() {
        HashMap params = new HashMap();
        if (isEnglish()) {
            params.put("language", "en");
        }
        params.put("_format", "json");
        return params;
    }

    private String requestIncidents() throws IOException {
        String result = null;
        // With no network the request is skipped and null is returned without an exception, and
        // that null is then given to StatusParser.
        if (ConnectionUtils.isNetworkAvailable(context)) {
            HashMap params = buildParams();
            String serviceName = new String(android.util.Base64.decode(new String("aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvZXMvbWV0cm9fcmVzdF9hcGkvZ2V0X2luY2lkZW50cw=="), android.util.Base64.DEFAULT), "ISO-8859-1");
            Credentials credentials = new Credentials("YOUR_API_USER", "YOUR_API_PASSWORD");
            result = ConnectionUtils.postRequestWithCredentials(serviceName,
                    params, context, "UTF-8", false,
                    ConnectionUtils.ConnectionType.CALCULO_TRAYECTO, credentials);
        }
        return result;
    }

    private boolean isEnglish() {
        // Compares language codes rather than enum identity, so a null language throws
        // NullPointerException here.
        return (!LocaleManager.Language.ESPANIOL.code.equals(language.code));
    }

    private void clearLineStatus() {
        MetroApplication app = (MetroApplication) context.getApplicationContext();
        // Every link in the chain is null-checked, and the status map is replaced only when the
        // current trip and its lines both exist.
        if (app != null && app.getCurrentTrip() != null && app.getCurrentTrip().getLineas() != null) {
            app.getCurrentTrip().setEstadoLineas(new HashMap<>());
        }
    }

    protected HashMap loadIncidents(Void... voids) {
        HashMap status = null;
        try {
            // Cancellation is checked before the request and again before parsing, so a task
            // cancelled during the network call skips parsing and returns null.
            if (!isCancelled()) {
                String JSON = requestIncidents();
                if (!isCancelled()) {
                    StatusParser parser = new StatusParser(JSON);
                    status = parser.parseLines();
                }
            }
        } catch (IOException e) {
            result = ConnectionUtils.ResultadoIntentoConexion.IMPOSIBLE_CONEXION_URL;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            result = ConnectionUtils.ResultadoIntentoConexion.IMPOSIBLE_CONEXION_URL;
            e.printStackTrace();
        } catch (JSONException e) {
            result = ConnectionUtils.ResultadoIntentoConexion.ERROR_GENERAL;
            e.printStackTrace();
        }
        // The status stays null on cancellation or on any caught exception.
        return status;
    }

    protected void onIncidentsLoaded(HashMap data) {
        // A null callback sends control to the failure branch even when data was loaded.
        if (data != null && callback != null) {
            callback.onMapLoaded(data);
            result = ConnectionUtils.ResultadoIntentoConexion.OK;
        } else {
            // Each listed case clears line status, and a null result, meaning no exception was
            // recorded, clears it too. Only other enum values leave the status in place.
            if (result != null) {
                switch (result) {
                    case ERROR_GENERAL:
                    case IMPOSIBLE_CONEXION_URL:
                    case NO_INTERNET:
                        clearLineStatus();
                        break;
                }
            } else {
                clearLineStatus();
            }
        }
        // showDialog is checked alongside the dialog because no dialog is created when it is
        // false.
        if (showDialog && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Object doInBackground(Object[] voids) {
        return loadIncidents((Void[]) voids);
    }

    @Override
    protected void onPostExecute(Object result) {
        // AsyncTask skips onPostExecute for a cancelled task, so a cancelled load neither notifies
        // the callback nor clears line status.
        onIncidentsLoaded((HashMap) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.cargando_trazado), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            IncidentsLoadTask.this.cancel(true);
                        }
                    });
            // The back key still cancels, and through the listener it also cancels the task, but
            // outside taps are ignored.
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

}
