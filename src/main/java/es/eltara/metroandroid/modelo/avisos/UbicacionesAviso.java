package es.eltara.metroandroid.modelo.avisos;

import es.eltara.metroandroid.modelo.red.estaciones.Ubicacion;

import java.util.List;

/**
 * Ubicaciones en las que se puede dar un aviso, tal como llegan de la sincronización.
 */
public class UbicacionesAviso {

    private List<Ubicacion> ubicaciones;

    public List<Ubicacion> getUbicaciones() {
        return ubicaciones;
    }

    public void setUbicaciones(List<Ubicacion> ubicaciones) {
        this.ubicaciones = ubicaciones;
    }
}
