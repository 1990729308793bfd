/*
 * Loads occupancy statistics for one station, line and direction in the background, but first
 * checks whether a warning should replace them: an early-morning calendar notice, a disruption on
 * the line, or a closed station. loadStatistics stores any such warning in warningMessage and
 * returns null without contacting the server. Otherwise requestStatistics fetches the JSON and
 * EstadisticasParser turns it into interval items. On the UI thread, deliverResult reports either
 * the warning through onErrorMessage or the sorted intervals through onItemsLoaded, then dismisses
 * the progress dialog shown in onPreExecute.
 */
package app.occupancy2;

import app.callbacks.ItemsCallback;

import app.media.DateUtils;
import app.media.TimeUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.model.ItemModel;
import org.json.JSONException;
import app.parser.EstadisticasParser;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyQuery;
import es.eltara.metroandroid.modelo.red.lineas.EstadoLinea;
import es.eltara.metroandroid.modelo.red.lineas.Incidencia;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.servicios.OccupancyStatsHelper;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.StationUtils;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class OccupancyStatisticsTask extends AsyncTask<Void, Void, List> implements DialogInterface.OnDismissListener {

    protected ProgressDialog progressDialog;

    protected Activity context;

    protected app.callbacks.ItemsCallback callback;

    protected OccupancyQuery request;

    /**
     * Written by loadStatistics on the background thread and read by deliverResult on the UI
     * thread; AsyncTask makes fields set in doInBackground visible in onPostExecute. When it is
     * non-empty the result list is null and the warning is shown instead.
     */
    String warningMessage;

    public OccupancyStatisticsTask(Activity context, OccupancyQuery request, ItemsCallback callback) {
        super();
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    /**
     * Sends only the direction and today's date as yyyy-MM-dd, with no hour or minute parameters.
     */
    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("direction", request.getDireccion());
        params.put("date", DateUtils.formatNow("yyyy-MM-dd"));

        return params;
    }

    /**
     * Indica si la consulta puede estar afectada por la hora actual.
     * En caso de que esté afectada, devolverá el texto de aviso.
     *
     * @return el texto de aviso o null si no procede el aviso.
     */
    private String getHolidayWarning() {
        if( TimeUtils.isEarlyMorning(Calendar.getInstance().getTime()) ) {
            return context.getString(R.string.occupation_warning_calendar);
        }
        return null;
    }

    /**
     * Returns the service-disruption warning when the query's line has a disrupting incident, and
     * only otherwise checks the station. It returns the closed-station warning when StationUtils
     * reports CERRADA, and null when neither applies, including for a null station.
     */
    private String getStationWarning() {
        String warning = null;

        if (hasLineDisruption(request.getLinea())) {
            warning = context.getString(R.string.occupation_warning_service_disruption);
        } else if(request.getEstacion() != null) {
            ItemModel.StationStatus status = StationUtils.getEstadoEstacion(context, request.getEstacion());
            if (status != null && status == ItemModel.StationStatus.CERRADA) {
                warning = context.getString(R.string.occupation_warning_service_closed);
            }
        }

        return warning;
    }

    /**
     * True only when the network held by ServiceLocator has a state entry for this line id with an
     * incident whose circulation text exactly equals a keyword. A null line, a missing network, a
     * missing state map, or a line with no state or no incidents all give false.
     */
    public static boolean hasLineDisruption(Linea linea) {
        boolean hasDisruption = false;
        if (linea == null) return hasDisruption;
        HashMap<String, EstadoLinea> estadoLineas;
        if (ServiceLocator.getInstance().getNetwork() != null) estadoLineas = ServiceLocator.getInstance().getNetwork().getEstadoLineas();
        else return hasDisruption;

        List<Incidencia> situaciones;
        if (ServiceLocator.getInstance().getNetwork().getEstadoLineas() != null) {
            EstadoLinea estado = estadoLineas.get(linea.getId());
            if (estado != null) {
                situaciones = estado.getSituaciones();
                if (situaciones != null) {
                    // Stops at the first matching incident. The emptiness check skips incidents
                    // with no circulation text before the keyword lookup.
                    for (Incidencia incidencia : situaciones) {
                        if (!TextUtils.isEmpty(incidencia.getCirculacion()) &&
                            DISRUPTION_KEYWORDS.contains(incidencia.getCirculacion())) {
                            hasDisruption = true;
                            break;
                        }
                    }
                }
            }
        }

        return hasDisruption;
    }

    /**
     * Holds Spanish and English forms of each disruption state. contains uses equals, so matching
     * is exact and case-sensitive. Arrays.asList yields a fixed-size list.
     */
    public static final List<String> DISRUPTION_KEYWORDS = Arrays.asList("Circulación interrumpida", "No service", "Circulación lenta", "Slow traffic", "Andén cerrado", "Closed platform");

    /**
     * Builds and sends the request from a different encoded template and this class's buildParams.
     * Returns null when offline or when any step throws.
     */
    private String requestStatistics() {
        String response = null;

        if( ConnectionUtils.isNetworkAvailable(context) ) {
            String requestUrl = null;
            try {
                final String encodedUrlBase64 = "aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvYmRzdGF0c29jdXBhY2lvbnJlc3QvYXBpL3t2ZXJzaW9ufS9saW5lcy97bGluZWF9L3N0YXRpb25zL3tpZEVzdGFjaW9ufS9vY2N1cGF0aW9uL3N0YXRpc3RpY3M=";
                byte[] data = Base64.decode(encodedUrlBase64, Base64.DEFAULT);
                String requestUrlBase64 = new String(data, "ISO-8859-1");
                requestUrl = requestUrlBase64.replace("{version}", "v1_0");
                requestUrl = requestUrl.replace("{linea}", request.getLinea().getIdOcupacion());
                int idEstacionAforo = OccupancyStatsHelper.getConnectionId( request.getEstacion(), request.getLinea().getId(), request.getDireccion());
                requestUrl = requestUrl.replace("{idEstacion}", String.valueOf(idEstacionAforo));
                response = ConnectionUtils.sendRequest(requestUrl, buildParams(), context, "UTF-8", false, ConnectionUtils.ConnectionType.AFORO);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(context.getPackageName(), "Error en llamada a " + requestUrl + ":" + e.getMessage());
            }
        }

        return response;
    }
    
    /**
     * Order matters: cancellation, query completeness and network are checked first, then the two
     * warnings, all before any request, so a warning prevents the server call. The calendar
     * warning wins because the station warning is only computed when the first is empty. An empty
     * response or a JSONException gives null while warningMessage stays empty.
     */
    public List loadStatistics(Void... value) {
        if( isCancelled() ) {
            return null;
        }

        if( request == null || request.getEstacion() == null || request.getLinea() == null ) {
            return null;
        }

        if( !ConnectionUtils.isNetworkAvailable(context) ) {
            return null;
        }

        warningMessage = getHolidayWarning();
        if( !TextUtils.isEmpty(warningMessage) ) {
            return null;
        }

        warningMessage = getStationWarning();
        if(!TextUtils.isEmpty(warningMessage)) {
            return null;
        }

        String response = null;

        if( !TextUtils.isEmpty( (response = requestStatistics()) ) ) {
            final EstadisticasParser parser = new EstadisticasParser();
            try {
                final List items = parser.parseStationStats(response);
                return items;

            } catch(JSONException e) {
                Log.e(context.getPackageName(), "Error al parsear la información de estadísticas de ocupación:" + response);
            }
        }

        return null;
    }

    @Override
    public List doInBackground(Void... voids) {
        return loadStatistics(voids);
    }

    /**
     * A warning takes precedence over items. Without one, the list returned by
     * OccupancyStatsHelper.sortIntervals goes to onItemsLoaded, null included, so a failed load
     * still reaches the callback.
     */
    protected void deliverResult(List items) {
        if( callback != null ) {
            if( !TextUtils.isEmpty(warningMessage) ) {
                callback.onErrorMessage(warningMessage);

            } else {
                List sortedItems = items;
                if( sortedItems != null ) {
                    sortedItems = OccupancyStatsHelper.sortIntervals(sortedItems);
                }
                callback.onItemsLoaded(sortedItems);
            }
        }

        if( progressDialog != null && progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Dismissing the dialog cancels the task. Because AsyncTask then skips onPostExecute,
        // neither the warning nor the items are delivered.
        cancel(true);
    }

    @Override
    protected void onPostExecute(List items) {
        deliverResult(items);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if( context != null ) {
            // The back key cancels this cancelable dialog and, through the listener, the task; the
            // next line disables cancelling by touching outside.
            progressDialog = ProgressDialog.show(context, null,
                    context.getString(R.string.occupation_loading),
                    true,
                    true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            cancel(true);
                        }
                    });
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }
    
}
