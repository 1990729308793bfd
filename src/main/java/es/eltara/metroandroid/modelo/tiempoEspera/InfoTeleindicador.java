/*
 * Holds one platform display reading as plain mutable fields: the line, station identifiers,
 * platform, direction, the next two arrival values, two timestamps kept as raw strings and a
 * frequency. Callers fill an instance through the positional constructor, and
 * TiempoEsperaTeleindicador reads it back to build the waiting-time model. Setters allow later
 * edits, and toString dumps every field for logging. No value is validated or normalised here, so
 * any checks on the numbers or the date text are left to the code that consumes the object.
 */
package es.eltara.metroandroid.modelo.tiempoEspera;

/**
 * Clase que representa la información del teleindicador
 */
public class InfoTeleindicador {

    /**
     * The fields are protected, so code in this package and subclasses can read them directly
     * instead of going through the getters.
     */
    protected int linea;
    protected String nombreli;
    protected int estaciontel;
    protected int idnumerica;
    protected String nombreest;
    protected int anden;
    protected String sentido;
    /**
     * proximo and siguiente are the two arrival values. TiempoEsperaTeleindicador keeps each one
     * only when it is zero or more, so a negative value here drops that slot from the resulting
     * list.
     */
    protected int proximo;
    protected int siguiente;
    /**
     * Kept as text. TiempoEsperaTeleindicador parses it with the pattern
     * yyyy-MM-dd'T'HH:mm:ss.SSSz, so the text must follow that layout to give a Date.
     */
    protected String fechaHoraEmisionPrevision;
    /**
     * TiempoEsperaTeleindicador copies neither this timestamp nor nombreest into the waiting-time
     * model.
     */
    protected String fechaHoraRegistro;
    protected int frecuenciaPaso;

    /**
     * The arguments are positional, and many neighbours share a type (int or String). Swapping two
     * of them still compiles, so callers must keep this exact order.
     */
    public InfoTeleindicador(int linea, String nombreli, int estaciontel, int idnumerica, String nombreest,
                             int anden, String sentido, int proximo, int siguiente, String fechaHoraEmisionPrevision,
                             String fechaHoraRegistro, int frecuenciaPaso) {
        this.linea = linea;
        this.nombreli = nombreli;
        this.estaciontel = estaciontel;
        this.idnumerica = idnumerica;
        this.nombreest = nombreest;
        this.anden = anden;
        this.sentido = sentido;
        this.proximo = proximo;
        this.siguiente = siguiente;
        this.fechaHoraEmisionPrevision = fechaHoraEmisionPrevision;
        this.fechaHoraRegistro = fechaHoraRegistro;
        this.frecuenciaPaso = frecuenciaPaso;
    }

    public int getAnden() {
        return anden;
    }

    public int getEstaciontel() {
        return estaciontel;
    }

    public String getFechaHoraEmisionPrevision() {
        return fechaHoraEmisionPrevision;
    }

    public String getFechaHoraRegistro() {
        return fechaHoraRegistro;
    }

    public int getFrecuenciaPaso() {
        return frecuenciaPaso;
    }

    public int getIdnumerica() {
        return idnumerica;
    }

    public int getLinea() {
        return linea;
    }

    public String getNombreest() {
        return nombreest;
    }

    public String getNombreli() {
        return nombreli;
    }

    public int getProximo() {
        return proximo;
    }

    public String getSentido() {
        return sentido;
    }

    public int getSiguiente() {
        return siguiente;
    }

    public void setAnden(int anden) {
        this.anden = anden;
    }

    public void setEstaciontel(int estaciontel) {
        this.estaciontel = estaciontel;
    }

    public void setFechaHoraEmisionPrevision(String fechaHoraEmisionPrevision) {
        this.fechaHoraEmisionPrevision = fechaHoraEmisionPrevision;
    }

    public void setFechaHoraRegistro(String fechaHoraRegistro) {
        this.fechaHoraRegistro = fechaHoraRegistro;
    }

    public void setFrecuenciaPaso(int frecuenciaPaso) {
        this.frecuenciaPaso = frecuenciaPaso;
    }

    public void setIdnumerica(int idnumerica) {
        this.idnumerica = idnumerica;
    }

    public void setLinea(int linea) {
        this.linea = linea;
    }

    public void setNombreest(String nombreest) {
        this.nombreest = nombreest;
    }

    public void setNombreli(String nombreli) {
        this.nombreli = nombreli;
    }

    public void setProximo(int proximo) {
        this.proximo = proximo;
    }

    public void setSentido(String sentido) {
        this.sentido = sentido;
    }

    public void setSiguiente(int siguiente) {
        this.siguiente = siguiente;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and ints are not. A null String prints as
        // 'null' instead of throwing, because concatenation turns null into that text.
        return "InfoTeleindicador{" +
                "linea=" + linea +
                ", nombreli='" + nombreli + '\'' +
                ", estaciontel=" + estaciontel +
                ", idnumerica=" + idnumerica +
                ", nombreest='" + nombreest + '\'' +
                ", anden=" + anden +
                ", sentido='" + sentido + '\'' +
                ", proximo=" + proximo +
                ", siguiente=" + siguiente +
                ", fechaHoraEmisionPrevision='" + fechaHoraEmisionPrevision + '\'' +
                ", fechaHoraRegistro='" + fechaHoraRegistro + '\'' +
                ", frecuenciaPaso=" + frecuenciaPaso +
                '}';
    }
}
