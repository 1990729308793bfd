package app.callbacks;

import es.eltara.metroandroid.modelo.red.estaciones.DatosEstacion;

/**
 * An empty list is reported through its own hook, without a station.
 */
public interface StationListCallback {
    void onStationListEmpty();

    void onStationListLoaded(DatosEstacion station);
}
