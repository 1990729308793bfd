/*
 * Holds the network data that is loaded together: several string-to-string lookup tables, the
 * state of each line keyed by string, the list of lines and a set of strings for discarded line
 * states. Each getter returns the stored collection itself and each setter keeps the caller's
 * reference, so a change made through either side is seen by every holder of the same instance.
 * Every field stays null until its setter runs.
 */
package es.eltara.metroandroid.modelo.red.lineas;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DatosRed {

    private HashMap<String, String> correspondenciaLineas;

    private HashMap<String, String> correspondenciaNotificaciones;

    /**
     * Maps a key string to its EstadoLinea; whoever fills the map decides what the keys hold.
     */
    private HashMap<String, EstadoLinea> estadoLineas;

    private List<Linea> lineas;

    /**
     * A HashSet, so adding the same string twice keeps a single entry.
     */
    private HashSet<String> lineasEstadoDescartadas;

    private HashMap<String, String> correspondenciaLineasMultimodal;

    public HashMap<String, String> getCorrespondenciaLineas() {
        return correspondenciaLineas;
    }

    public HashMap<String, String> getCorrespondenciaLineasMultimodal() {
        return correspondenciaLineasMultimodal;
    }

    public HashMap<String, String> getCorrespondenciaNotificaciones() {
        return correspondenciaNotificaciones;
    }

    public HashMap<String, EstadoLinea> getEstadoLineas() {
        return estadoLineas;
    }

    public List<Linea> getLineas() {
        return lineas;
    }

    public HashSet<String> getLineasEstadoDescartadas() {
        return lineasEstadoDescartadas;
    }

    public void setCorrespondenciaLineas(HashMap<String, String> correspondenciaLineas) {
        this.correspondenciaLineas = correspondenciaLineas;
    }

    public void setCorrespondenciaLineasMultimodal(HashMap<String, String> correspondenciaLineasMultimodal) {
        this.correspondenciaLineasMultimodal = correspondenciaLineasMultimodal;
    }

    public void setCorrespondenciaNotificaciones(HashMap<String, String> correspondenciaNotificaciones) {
        this.correspondenciaNotificaciones = correspondenciaNotificaciones;
    }

    public void setEstadoLineas(HashMap<String, EstadoLinea> estadoLineas) {
        this.estadoLineas = estadoLineas;
    }

    public void setLineas(List<Linea> lineas) {
        this.lineas = lineas;
    }

    public void setLineasEstadoDescartadas(HashSet<String> lineasEstadoDescartadas) {
        this.lineasEstadoDescartadas = lineasEstadoDescartadas;
    }
}
