/*
 * Passes an Estacion and a raw List of routes in one call.
 */
package app.callbacks;

import es.eltara.metroandroid.modelo.red.estaciones.Estacion;

import java.util.List;

public interface StationRoutesCallback {
    void onStationRoutes(Estacion station, List routes);
}
