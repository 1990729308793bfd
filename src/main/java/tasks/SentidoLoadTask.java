package tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.carrusel.CarruselData;
import es.eltara.metroandroid.modelo.carrusel.CarruselData.CarruselNode;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.servicios.StationUtils;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.util.HashMap;

/**
 * Carga el carrusel de trenes y estaciones de una línea en un sentido (vía). Las estaciones se
 * completan con el nombre y los servicios de la red de la aplicación. Sin conexión, o si la
 * respuesta no se entiende, el callback recibe null.
 */
public class SentidoLoadTask extends AsyncTask<Void, Void, CarruselData> {

    /**
     * The address of the carousel service is not known to this build (the app's code names none),
     * so it is a reserved, never-resolving host: only the stand-in server given by the metro.server
     * property answers it.
     */
    private static final String URL_CARRUSEL = "https://carrusel.invalid/carrusel";

    private final EltaRaActivity activity;
    private final int idLinea;
    private final int via;
    private final SentidoCallback callback;

    public SentidoLoadTask(EltaRaActivity activity, int idLinea, int via, SentidoCallback callback) {
        this.activity = activity;
        this.idLinea = idLinea;
        this.via = via;
        this.callback = callback;
    }

    @Override
    protected CarruselData doInBackground(Void... voids) {
        if (!ConnectionUtils.isNetworkAvailable(activity)) {
            return null;
        }
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("linea", String.valueOf(idLinea));
            params.put("via", String.valueOf(via));
            String response = ConnectionUtils.sendRequest(URL_CARRUSEL, params, activity, "UTF-8", false, ConnectionUtils.ConnectionType.AFORO);
            if (TextUtils.isEmpty(response)) {
                return null;
            }
            CarruselData carrusel = new Gson().fromJson(response, CarruselData.class);
            if (carrusel != null && carrusel.carruselList != null) {
                for (CarruselNode nodo : carrusel.carruselList) {
                    completeStation(nodo);
                }
            }
            return carrusel;
        } catch (Exception e) {
            Log.e(activity.getPackageName(), "Error al cargar el carrusel de la línea " + idLinea + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Nombre normalizado y servicios de la estación de la red; si la red no la conoce, el nombre
     * que envía el servidor.
     */
    private void completeStation(CarruselNode nodo) {
        if (nodo == null || nodo.isStationEmpty()) {
            return;
        }
        CarruselNode.CarruselStationDetail.CarruselStation station = nodo.stationDetail.station;
        Estacion estacion = StationUtils.findEstacionById(station.idStation);
        if (estacion != null) {
            station.nombreNormalizado = estacion.getDescripcion();
            station.listaServicios = estacion.getServicios();
        } else {
            station.nombreNormalizado = station.stationName;
        }
    }

    @Override
    protected void onPostExecute(CarruselData result) {
        if (callback != null) {
            callback.onCarouselLoaded(result);
        }
    }

    public interface SentidoCallback {
        void onCarouselLoaded(CarruselData result);
    }
}
