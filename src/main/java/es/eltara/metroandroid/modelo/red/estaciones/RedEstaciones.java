/*
 * Holds the station network: the list of stations, the route graph used for route searches, and a
 * table of services keyed by string. A station is looked up by building a probe Estacion with only
 * its id set and searching the list with indexOf, so a match depends on how Estacion defines
 * equality.
 */
package es.eltara.metroandroid.modelo.red.estaciones;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedEstaciones {

    private List<Estacion> estaciones;
    /**
     * Stays null until setTablaServicios is called.
     */
    private HashMap<String, Servicio> tablaServicios;
    private Grafo grafo;

    public RedEstaciones() {
        estaciones = new ArrayList<Estacion>();
        grafo = new Grafo();
    }

    public Estacion getEstacion(int idEstacion) {
        Estacion result = null;
        if (estaciones != null) {
            Estacion sta = new Estacion();
            sta.setId(idEstacion);
            int idx = estaciones.indexOf(sta);
            if (idx > -1) {
                result = estaciones.get(idx);
            }
        }
        return result;
    }

    public List<Estacion> getEstaciones() {
        return estaciones;
    }

    public Grafo getGrafo() {
        return grafo;
    }

    /**
     * Returns null when no station has that id.
     */
    public String getNombreEstacion(int idEstacion) {
        String result = null;
        Estacion sta = getEstacion(idEstacion);
        if (sta != null) {
            result = sta.getDescripcion();
        }
        return result;
    }

    public HashMap<String, Servicio> getTablaServicios() {
        return tablaServicios;
    }

    public void setEstaciones(List<Estacion> estaciones) {
        this.estaciones = estaciones;
    }

    public void setGrafo(Grafo grafo) {
        this.grafo = grafo;
    }

    public void setTablaServicios(HashMap<String, Servicio> tablaServicios) {
        this.tablaServicios = tablaServicios;
    }
}
