/*
 * Fetches occupancy data for each line of one station over the network and delivers the list to a
 * StationLinesCallback. onPreExecute may show a cancellable progress dialog. doInBackground walks
 * the station's line map, sending one request per numeric id and parsing each answer into an
 * AforoStation tagged with that id, the station description and its lines. onPostExecute then
 * delivers the list and closes the dialog.
 */
package app.occupancy;

import app.callbacks.StationLinesCallback;
import org.json.JSONException;
import app.parser.AforoParser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.aforo.AforoStation;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.servicios.OccupancyUtils;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class StationOccupancyTask extends AsyncTask implements DialogInterface.OnDismissListener {

    protected ProgressDialog progressDialog;

    protected Activity activity;
    protected StationLinesCallback listener;

    protected Estacion station;

    private boolean showProgress;

    public StationOccupancyTask(Activity activity, Estacion station, StationLinesCallback listener, boolean showProgress) {
        this.activity = activity;
        this.station = station;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    /**
     * The numeric id is sent as a string under the key id_numerica.
     */
    private HashMap buildParams(int idNumerica) {
        HashMap params = new HashMap();

        params.put("id_numerica", String.valueOf(idNumerica));

        return params;
    }

    private AforoStation fetchOccupancy(int idNumerica) {

        // The task starts with an empty object. An empty response or a JSONException returns this
        // placeholder, which the caller still adds to the result.
        AforoStation aforo = new AforoStation();

        // Null when offline, when the id is -1 or when the request threw.
        String respuesta = fetchResponse(idNumerica);

        if (respuesta != null && respuesta.length() > 0) {
            AforoParser parser = new AforoParser(respuesta);
            try {
                aforo = parser.parseControl();
                // If parseControl returns null the history step is skipped and loadOccupancies
                // leaves that line out.
                if (aforo != null) {
                    // Añadimos el histórico de aforo de la estación
                    aforo.setHistorico(OccupancyUtils.getReversedHistory(activity, aforo));
                }
            } catch (JSONException e) {
                Log.e(activity.getPackageName(), "Error al parsear la información de control de aforo:" + respuesta);
            }
        }

        return aforo;
    }

    private String fetchResponse(int idNumerica) {
        String respuesta = null;
        if (ConnectionUtils.isNetworkAvailable(activity)) {
            // An id of -1 sends no request, so fetchOccupancy returns the empty placeholder.
            if (idNumerica != -1) {
                String url = null;
                try {
                    // The endpoint address is kept Base64-encoded and decoded with flag 0 into
                    // ISO-8859-1 text.
                    byte[] buffer = Base64.decode("aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvZ2VzcmV2ZS13ZWJzZXJ2aWNlcy9yZXN0L29ubGluZS9hZm9yb3VsdGltb3NpbnRlcnZhbG9z", 0);

                    url = new String(buffer, "ISO-8859-1");

                    // Any exception from decoding or sending is caught below, leaving respuesta
                    // null; url is still null in the log if decoding failed.
                    respuesta = ConnectionUtils.sendRequest(url, buildParams(idNumerica),
                            activity, "UTF-8", false, ConnectionUtils.ConnectionType.AFORO);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(activity.getPackageName(), "Error en llamada a " + url + ":" + e.getMessage());
                }
            }
        }
        return respuesta;
    }

    protected List loadOccupancies(Void... params) {
        List result = new ArrayList();
        // A cancelled task, a null station or no network yields an empty list instead of null.
        if (!isCancelled() && station != null && ConnectionUtils.isNetworkAvailable(activity)) {

            HashMap lines = OccupancyUtils.getStationLinesMap(station);
            if (lines != null) {
                Set idNumericas = lines.keySet();

                // One request per key, run one after another in HashMap iteration order, so the
                // order of the result list is not fixed.
                for (Integer idNumerica : (Set<Integer>) idNumericas) {

                    AforoStation aforo = fetchOccupancy(idNumerica);
                    if (aforo != null) {
                        // Id, name and lines always come from the map, so even the empty
                        // placeholder is identified by its line.
                        aforo.setIdNumerica(idNumerica);
                        aforo.setNombreEstacion(station.getDescripcion());
                        aforo.setLineas((List) lines.get(idNumerica));

                        result.add(aforo);
                    }
                }
            }
        }

        return result;
    }

    protected Object doInBackground(Object[] objs) {
        return loadOccupancies((Void[]) objs);
    }

    /**
     * Runs on the UI thread; the listener gets the list even when empty, and the dialog is closed
     * only if one was requested and is still showing.
     */
    protected void publishResult(List result) {
        if (listener != null) {
            listener.onStationLinesLoaded(station, result);
        }

        if (showProgress) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Cancels with interruption allowed, so a running request thread may be interrupted.
     */
    public void onDismiss(DialogInterface dialog) {
        cancel(true);
    }

    protected void onPostExecute(Object result) {
        publishResult((List) result);
    }

    protected void onPreExecute() {
        super.onPreExecute();

        if (showProgress && activity != null) {
            // Indeterminate and cancelable: the back key cancels the dialog, which cancels the
            // task, so no result is delivered unless it had already finished.
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.aforo_loading_text), true, true, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface arg0) {
                    cancel(true);
                }
            });
            // Touches outside do not cancel; only the back key does.
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }
}
