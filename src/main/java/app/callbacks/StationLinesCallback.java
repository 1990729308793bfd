/*
 * Receives an Estacion together with a raw, untyped List in one call.
 */
package app.callbacks;

import es.eltara.metroandroid.modelo.red.estaciones.Estacion;

import java.util.List;

public interface StationLinesCallback {
    void onStationLinesLoaded(Estacion station, List lines);
}
