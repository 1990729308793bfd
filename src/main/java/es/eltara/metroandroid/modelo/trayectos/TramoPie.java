/*
 * Describes one walking leg by its start and end coordinates, kept as map LatLng points.
 */
package es.eltara.metroandroid.modelo.trayectos;

import com.google.android.gms.maps.model.LatLng;

import app.media.LocationFinder;

public class TramoPie {

    LatLng origen;
    LatLng destino;

    public LatLng getDestino() {
        return destino;
    }

    public LatLng getOrigen() {
        return origen;
    }

    public void setDestino(LatLng destino) {
        this.destino = destino;
    }

    public void setOrigen(LatLng origen) {
        this.origen = origen;
    }

    @Override
    public String toString() {
        // The distance is computed afresh by LocationFinder on every call and never stored, so
        // both points should be set first.
        return "TramoPie{" +
                "origen=" + origen +
                ", destino=" + destino +
                ", distancia=" + LocationFinder.distanceBetween(origen, destino)+
                '}';
    }
}
