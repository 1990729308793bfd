/*
 * One method signals the empty case; the other carries an Estacion2.
 */
package app.callbacks;

import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;

public interface StationListCallback {
    void onStationListEmpty();

    void onStationListLoaded(Estacion2 station);
}
