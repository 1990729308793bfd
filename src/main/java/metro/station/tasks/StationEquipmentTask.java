/*
 * Background task that works out one station's operating status and, when that status is normal,
 * collects the station's equipment items. Equipment from its special transfer stations is added to
 * the same list. onPreExecute shows a cancelable progress dialog, and cancelling the dialog
 * cancels the task. doInBackground runs doInBackgroundWork on the worker thread, and onPostExecute
 * hands the ItemModel to deliverResult, which notifies the listener and closes the dialog. The
 * status and the equipment list each come from a separate fetch of the same per-station request,
 * parsed as JSON.
 */
package metro.station.tasks;

import app.callbacks.ItemSelectedCallback;
import app.media.DateUtils;
import app.media.TimeUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.model.ItemModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.estadoEstacion.Equipo;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.servicios.StationUtils;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class StationEquipmentTask extends AsyncTask implements DialogInterface.OnDismissListener {
    protected Activity activity;
    protected ItemSelectedCallback listener;
    protected ProgressDialog progressDialog;
    protected Estacion station;

    public StationEquipmentTask(Activity context, Estacion station, ItemSelectedCallback listener) {
        this.activity = context;
        this.station = station;
        this.listener = listener;
    }

    /**
     * Returns null when the response is empty or the literal "null". If JSON parsing fails
     * partway, it keeps the items already added and returns a partial list.
     */
    private List<Equipo> loadEquipment(Estacion estacion) {
        String page = fetchData(StationUtils.getStationMatrixId(estacion));
        List<Equipo> devices = null;
        if (!TextUtils.isEmpty(page) && !page.equalsIgnoreCase("null")) {
            devices = new ArrayList<>();
            try {
                // Each array element is turned back into a string and parsed by a lenient Gson
                // into an Equipo.
                Gson gson = new GsonBuilder().setLenient().create();
                JSONArray array = new JSONObject(page).getJSONArray("ElementosEstacionOutput");
                for (int i = 0; i < array.length(); i++) {
                    Equipo equipo = gson.fromJson(array.getJSONObject(i).toString(), Equipo.class);
                    String exp = equipo.getID_ESTADOS_INST_EXPRESION();
                    // Fill in the date placeholders; a missing expression leaves them stripped
                    try {
                        // For example, when ${fecha1} is present and the start date is non-empty,
                        // it is replaced by DateUtils.isoToDisplayDate of that date. When the
                        // start date is empty, it is replaced by "".
                        if (exp.contains("${fecha1}")) {
                            exp = exp.replaceAll("\\$\\{fecha1\\}", !TextUtils.isEmpty(equipo.getFINICIO_SITOPERATIVA()) ? DateUtils.isoToDisplayDate(equipo.getFINICIO_SITOPERATIVA()) : "");
                        }
                        if (exp.contains("${fecha2}")) {
                            exp = exp.replaceAll("\\$\\{fecha2\\}", !TextUtils.isEmpty(equipo.getFFIN_SITOPERATIVA()) ? DateUtils.isoToDisplayDate(equipo.getFFIN_SITOPERATIVA()) : "");
                        }
                    } catch (NullPointerException e) {
                        // Any NullPointerException in the block, such as one from a null
                        // expression, lands here. The expression is read again, and a null
                        // expression stays null.
                        exp = equipo.getID_ESTADOS_INST_EXPRESION();
                        if (exp != null) {
                            exp = equipo.getID_ESTADOS_INST_EXPRESION().replaceAll("\\$\\{fecha1\\}", "").replaceAll("\\$\\{fecha2\\}", "");
                        }
                    }
                    equipo.setID_ESTADOS_INST_EXPRESION(exp);
                    // Only items whose start and end hours pass TimeUtils.isWithinNow are kept;
                    // the rest are only logged.
                    if (TimeUtils.isWithinNow(equipo.getHORA_INIC_FUNCIONA(), equipo.getHORA_FIN_FUNCIONA())) {
                        devices.add(equipo);
                    } else {
                        Log.d("es.mm.metroandroid", "El equipo no se ha agregado debido a que no est\u00e1 operativo en ese horario");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return devices;
    }

    /**
     * Maps the EstadoEstacion code through StationStatus.lookup. An empty or "null" response, bad
     * JSON or a missing field all give NORMAL.
     */
    private ItemModel.StationStatus loadStationStatus(Estacion estacion) {
        ItemModel.StationStatus status = ItemModel.StationStatus.NORMAL;
        String page = fetchData(StationUtils.getStationMatrixId(estacion));
        if (!TextUtils.isEmpty(page) && !page.equalsIgnoreCase("null")) {
            try {
                return ItemModel.StationStatus.lookup(new JSONObject(page).getInt("EstadoEstacion"));
            } catch (JSONException e) {
                e.printStackTrace();
                return ItemModel.StationStatus.NORMAL;
            }
        } else {
            return status;
        }
    }

    /**
     * Decodes a fixed Base64 template and replaces its idnumerica text with the given id. Returns
     * null if the ISO-8859-1 charset is unsupported.
     */
    private String buildUrl(int i) {
        byte[] decode = Base64.decode("aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvQWNjZXNpYmlsaWRhZC9FbGVtZW50b3NFc3RhY2lvblJlc3QvZXN0YWNpb25lcy9pZG51bWVyaWNhL2VsZW1lbnRvcw==", 0);
        String url = null;
        try {
            return new String(decode, "ISO-8859-1").replace("idnumerica", String.valueOf(i));
        } catch (UnsupportedEncodingException e) {
            Log.e(this.activity.getPackageName(), "No ha sido posible decodificar la url " + decode.toString());
            return url;
        }
    }

    /**
     * Returns null when no network is available or when the request throws. Such exceptions are
     * logged and not rethrown.
     */
    private String fetchData(int matrixId) {
        String response = null;
        if (ConnectionUtils.isNetworkAvailable(this.activity)) {
            String url = null;
            try {
                url = buildUrl(matrixId);
                response = ConnectionUtils.sendRequest(url, StationUtils.buildRequestParams(this.activity, null), this.activity, "UTF-8", false, ConnectionUtils.ConnectionType.ACCESYTE);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(this.activity.getPackageName(), "Error en llamada a " + url + ":" + e.getMessage());
            }
        }
        return response;
    }

    /**
     * Returns an empty ItemModel when the task is cancelled, the station is null or there is no
     * network. A local CERRADA status stops all fetching. Otherwise the remote status replaces the
     * local one, and equipment is loaded only when that status is NORMAL.
     */
    protected ItemModel doInBackgroundWork(Void... results) {
        ItemModel itemModel = new ItemModel();
        if (!isCancelled() && this.station != null && ConnectionUtils.isNetworkAvailable(this.activity)) {
            itemModel.setEstado(StationUtils.getEstadoEstacion(this.activity, this.station));
            if (itemModel.getEstado() != ItemModel.StationStatus.CERRADA) {
                itemModel.setEstado(loadStationStatus(this.station));
                if (itemModel.getEstado() == ItemModel.StationStatus.NORMAL) {
                    itemModel.setEquipos(loadEquipment(this.station));
                    // Transfer-station items are appended only when the main station's list is
                    // non-null; a null list from a transfer station is skipped.
                    if (this.station.getEstacionesTransbordoEspecial() != null && itemModel.getEquipos() != null) {
                        for (Estacion est : this.station.getEstacionesTransbordoEspecial()) {
                            List<Equipo> transferEquipment = loadEquipment(est);
                            if (transferEquipment != null) {
                                itemModel.getEquipos().addAll(transferEquipment);
                            }
                        }
                    }
                }
            }
        }
        return itemModel;
    }

    /**
     * Runs on the UI thread. AsyncTask skips onPostExecute after cancellation, so a cancelled task
     * never notifies the listener.
     */
    protected void deliverResult(ItemModel model) {
        this.listener.onItemSelected(model);
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate, cancelable dialog; cancelling it cancels the task and interrupts the
        // worker thread.
        this.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.connecting), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                StationEquipmentTask.this.cancel(true);
            }
        });
        // Touches outside the dialog do not cancel it or the task.
        this.progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        cancel(true);
    }

    @Override
    protected Object doInBackground(Object[] voids) {
        return doInBackgroundWork((Void[]) voids);
    }

    @Override
    protected void onPostExecute(Object obj) {
        // doInBackground always returns doInBackgroundWork's ItemModel, so this cast holds.
        deliverResult((ItemModel) obj);
    }
}
