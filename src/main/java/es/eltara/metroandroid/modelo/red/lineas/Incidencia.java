/*
 * Describes one incident on a line: its circulation text, code, description, colour, works flag
 * and a list of detail entries that pair observations with an alternative bus. Details are added
 * through anyadirDetalle, which drops entries whose observations and bus are both null. toString
 * joins a summary with every detail in insertion order. DetalleIncidencia is an inner, non-static
 * class, so each one is created through an Incidencia instance.
 */
package es.eltara.metroandroid.modelo.red.lineas;

import java.util.ArrayList;
import java.util.List;

public class Incidencia {
    public static final String[] CODIGOS_INCIDENCIA_OBRAS = {"010", "020", "030"};
    protected String circulacion;
    protected String codigoIncidencia;
    protected String descripcion;
    protected List<DetalleIncidencia> detalle = new ArrayList<>();
    protected boolean obras;
    protected EstadoLinea.ColorSemaforo semaforo;

    /**
     * An entry with an empty string in either field is kept; only an entry with both fields null
     * is dropped. detalle must be non-null, so calling this after setDetalle(null) throws
     * NullPointerException.
     */
    public void anyadirDetalle(String observaciones, String bus) {
        DetalleIncidencia detalleIncidencia = new DetalleIncidencia(observaciones, bus);
        if (!detalleIncidencia.esVacio()) {
            detalle.add(detalleIncidencia);
        }
    }

    public void anyadirDetalle(DetalleIncidencia detalleIncidencia) {
        if (!detalleIncidencia.esVacio()) {
            detalle.add(detalleIncidencia);
        }
    }

    /**
     * Returns an empty string when detalle is null or has no entries.
     */
    public String detalleToString() {
        StringBuilder builder = new StringBuilder();
        if (detalle != null) {
            for (DetalleIncidencia deta : detalle) {
                builder.append(deta.toString());
            }
        }
        return builder.toString();
    }

    public boolean enObras() {
        return obras;
    }

    public String getCirculacion() {
        return circulacion;
    }

    public String getCodigoIncidencia() {
        return codigoIncidencia;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public List<DetalleIncidencia> getDetalle() {
        return detalle;
    }

    public boolean getObras() {
        return obras;
    }

    public EstadoLinea.ColorSemaforo getSemaforo() {
        return semaforo;
    }

    public void setCirculacion(String circulacion) {
        this.circulacion = circulacion;
    }

    public void setCodigoIncidencia(String codigoIncidencia) {
        this.codigoIncidencia = codigoIncidencia;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setDetalle(List<DetalleIncidencia> detalle) {
        this.detalle = detalle;
    }

    public void setObras(boolean obras) {
        this.obras = obras;
    }

    public void setSemaforo(EstadoLinea.ColorSemaforo semaforo) {
        this.semaforo = semaforo;
    }

    @Override
    public String toString() {
        return toStringResumen() + detalleToString();
    }

    /**
     * semaforo must be non-null here, while the other fields print as "null" when unset. Each
     * field ends with a newline so that the details appended after it start on their own line.
     */
    protected String toStringResumen() {
        return "Semaforo: " + semaforo.toString() + "\nCirculacion: " + circulacion + "\nDescripcion: " + descripcion + "\nCodigo Incidencia: " + codigoIncidencia + "\n";
    }

    public class DetalleIncidencia {
        public String busAlternativo;

        public DetalleIncidencia(String observaciones, String busAlternativo) {
            this.observaciones = observaciones;
            this.busAlternativo = busAlternativo;
        }

        public boolean esVacio() {
            return (observaciones == null && busAlternativo == null);
        }

        public String observaciones;

        @Override
        public String toString() {
            return "Observaciones: " + observaciones + "\nBus: " + busAlternativo + "\n";
        }
    }
}
