/*
 * Computes a multimodal route through a remote service off the UI thread and passes it, with a
 * connection result, to a TrayectoStepCallback. The constructor fills the travel mode table.
 * calculateRoute rejects early-morning departures and checks the network. It then builds request
 * parameters from the converted origin and destination and the trip options, sends them, and
 * parses the reply with DirectionsParser into a RutaMultimodal. The result and the route travel as
 * a Pair from doInBackground to onPostExecute, where deliverResult notifies the listener and then
 * dismisses the progress dialog shown in onPreExecute. Cancelling that dialog cancels the task.
 */
package app.route;

import app.callbacks.TrayectoStepCallback;
import app.media.TimeUtils;
import app.parser.DirectionsParser;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;
import es.eltara.metroandroid.modelo.trayectos.ApiError;
import es.eltara.metroandroid.modelo.trayectos.OpcionesRuta;
import es.eltara.metroandroid.modelo.trayectos.RutaMultimodal;
import es.eltara.metroandroid.servicios.LocaleManager;
import es.eltara.metroandroid.servicios.StationUtils;
import es.eltara.metroandroid.servicios.RouteBuilder;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class RouteCalculationTask extends AsyncTask implements DialogInterface.OnDismissListener {

    protected OpcionesRuta trip;
    protected EltaRaActivity activity;
    protected TrayectoStepCallback listener;
    protected Estacion2 origin;
    protected Estacion2 destination;
    protected ProgressDialog progressDialog;
    protected SparseArray travelModes;

    public RouteCalculationTask(EltaRaActivity activity, TrayectoStepCallback listener, OpcionesRuta trip, Estacion2 origin, Estacion2 destination) {
        this.activity = activity;
        this.listener = listener;
        this.trip = trip;
        this.origin = origin;
        this.destination = destination;
        initTravelModes();
    }

    /**
     * Both stations first pass through toLocation, and coordinates are sent as x = longitude and y
     * = latitude, each converted to a string.
     */
    private HashMap buildParams(Estacion2 origin, Estacion2 destination) {
        HashMap params = new HashMap();
        Estacion2 actualOrigin = toLocation(origin);
        Estacion2 actualDest = toLocation(destination);
        params.put("origen_coordenada_x", Double.toString(actualOrigin.getLongitud()));
        params.put("origen_coordenada_y", Double.toString(actualOrigin.getLatitud()));
        params.put("origen_descripcion", actualOrigin.getDescripcion());
        params.put("destino_coordenada_x", Double.toString(actualDest.getLongitud()));
        params.put("destino_coordenada_y", Double.toString(actualDest.getLatitud()));
        params.put("destino_descripcion", actualDest.getDescripcion());
        params.put("wkid", String.valueOf(4326));
        params.put("fecha", RouteBuilder.formatFecha(trip.getFechaHora()));
        params.put("hora", RouteBuilder.formatHora(trip.getFechaHora()));
        // If the trip's route type id has no entry in travelModes, get returns null and unboxing
        // it throws NullPointerException. calculateRoute catches that and reports ERROR_GENERAL.
        params.put("travelMode", Integer.toString((Integer) travelModes.get(trip.getIdTipoRuta())));
        // The EMT and Cercanias flags are sent only when a transport mode map exists, and a key
        // missing from that map would unbox null and throw.
        if(trip.getModosTransporte()!=null){
            params.put("MT_EMT", Boolean.toString(trip.getModosTransporte().get(OpcionesRuta.ModoTransporte.EMT)));
            params.put("MT_Cercanias", Boolean.toString(trip.getModosTransporte().get(OpcionesRuta.ModoTransporte.CERCANIAS)));
        }
        LocaleManager.Language lang = LocaleManager.loadLanguage(activity);
        // Any language other than Spanish is sent with the English code.
        if (lang == LocaleManager.Language.ESPANIOL) {
            params.put("lenguaje", LocaleManager.Language.ESPANIOL.code);
        } else {
            params.put("lenguaje", LocaleManager.Language.INGLES.code);
        }
        return params;
    }

    // maps route type ids to the travelMode values sent to the service
    private void initTravelModes() {
        travelModes = new SparseArray();
        // The keys are the values returned by trip.getIdTipoRuta(), and only these two are mapped.
        travelModes.put(2131886683, 1);
        travelModes.put(2131886685, 2);
    }

    /**
     * An Estacion is replaced by the station fetched through its matrix id. Any other Estacion2 is
     * cloned and given a cleaned description. null passes through unchanged, and buildParams then
     * throws on getLongitud.
     */
    private Estacion2 toLocation(Estacion2 o) {
        if (o != null) {
            if (o instanceof Estacion) {
                Estacion first = (Estacion) o;
                int id = StationUtils.getStationMatrixId(first);
                Estacion2 loc = RouteBuilder.fetchEstacionById(activity, id);
                o = loc;
            } else {
                // Cloning keeps the cleaned description off the caller's station, which is later
                // stored on the route as origin or destination.
                Estacion2 aux = o.clone();
                aux.setDescripcion(RouteBuilder.getDescripcionLimpia(o));
                o = aux;
            }
        }
        return o;
    }

    private String requestRoute(Estacion2 origin, Estacion2 destination) throws java.io.IOException {
        HashMap params = buildParams(origin, destination);
        String serviceError = new String(android.util.Base64.decode(new String("aHR0cHM6Ly9jdG11bHRpYXBwLm1ldHJvbWFkcmlkLmVzL2N0bXVsdGktcmVzdC9jYWxjdWxvUnV0YXM="), android.util.Base64.DEFAULT), "ISO-8859-1");
        // The raw reply is returned as is, and calculateRoute treats null or empty as JSON_VACIO.
        return ConnectionUtils.sendRequest(serviceError,
                params, activity, "UTF-8", false, ConnectionUtils.ConnectionType.CALCULO_TRAYECTO_MULTIMODAL);
    }

    protected Pair calculateRoute(Void... voids) {
        // ERROR_GENERAL is the default. It remains when an exception is caught, and when a reply
        // without a 400 error yields no summary or no path.
        ConnectionUtils.ResultadoIntentoConexion result = ConnectionUtils.ResultadoIntentoConexion.ERROR_GENERAL;
        // An early-morning departure skips the request entirely and reports HORARIO_NO_SERVICIO
        // with a null route.
        boolean isError = TimeUtils.isEarlyMorning(trip.getFechaHora().getTime());
        RutaMultimodal ruta = null;
        if (isError) {
            result = ConnectionUtils.ResultadoIntentoConexion.HORARIO_NO_SERVICIO;
        } else {
            try {
                // A task cancelled before this point returns ERROR_GENERAL without a request, and
                // AsyncTask does not deliver it to onPostExecute anyway.
                if (!isCancelled()) {
                    if (ConnectionUtils.isNetworkAvailable(activity)) {
                        String JSON = requestRoute(origin, destination);
                        if (JSON == null || JSON.length() <= 0) {
                            result = ConnectionUtils.ResultadoIntentoConexion.JSON_VACIO;
                        } else {
                            ApiError error = DirectionsParser.parseError(JSON);
                            // A 400 code sets RUTA_NO_ENCONTRADA, but parsing continues, and if
                            // both a summary and a path come back, OK overwrites it.
                            if (error != null && error.getCode() == 400) {
                                result = ConnectionUtils.ResultadoIntentoConexion.RUTA_NO_ENCONTRADA;
                            }
                            ruta = DirectionsParser.parseRouteSummary(JSON);
                            List path = DirectionsParser.parseDirections(JSON, LocaleManager.loadLanguage(activity));
                            if (ruta != null && path != null) {
                                // The route keeps the stations as passed in, not the converted
                                // copies that were sent to the service.
                                ruta.setOrigen(origin);
                                ruta.setDestino(destination);
                                ruta.setRecorrido(RouteBuilder.construirTrayecto(activity, path));
                                result = ConnectionUtils.ResultadoIntentoConexion.OK;
                            }
                        }
                    } else {
                        result = ConnectionUtils.ResultadoIntentoConexion.NO_INTERNET;
                    }
                }
            } catch (Exception e) {
                Log.e(activity.getPackageName(), "Error en llamada calculo trayecto:" + e.getMessage());
                e.printStackTrace();
            }
        }
        // first holds the result and second holds the route, which is the order deliverResult
        // reads them in.
        return new Pair<ConnectionUtils.ResultadoIntentoConexion, RutaMultimodal>(result, ruta);
    }

    protected void deliverResult(Pair response) {
        // The listener runs before the dialog is dismissed, and the dialog is closed only if it is
        // still showing.
        listener.onTrayectoStepResult((RutaMultimodal) response.second, (ConnectionUtils.ResultadoIntentoConexion) response.first);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Object doInBackground(Object[] voids) {
        return calculateRoute((Void[]) voids);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        RouteCalculationTask.this.cancel(true);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Pair) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.cargando_planner_rapido), true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        RouteCalculationTask.this.cancel(true);
                    }
                });
        // The back key cancels the task through the listener, while outside taps leave the dialog
        // open.
        progressDialog.setCanceledOnTouchOutside(false);
    }
}
