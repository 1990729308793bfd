/*
 * Models the waiting times shown for one line and direction at a station: the line id and name,
 * two station identifiers, the direction, a list of time strings, the emission timestamp and a
 * frequency. The fields are package-private, so TiempoEsperaTeleindicador in the same package
 * fills them directly. clone builds a fresh instance through the no-argument constructor and
 * setters, and copies the time list and the Date so the copy can change without touching the
 * original. Strings are shared because they are immutable. The public constructor stores its list
 * and Date by reference, so a caller that later changes them changes this object too.
 */
package es.eltara.metroandroid.modelo.tiempoEspera;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Clase que representa los tiempos de espera en los andenes de la estación
 */
public class InfoTiempoEspera implements Cloneable {

    String idLinea;
    String nombreLinea;
    int idEstacionRed;
    int idEstacionIcaro;
    String sentido;
    /**
     * The entries are text, not numbers. TiempoEsperaTeleindicador stores each one as the String
     * form of an int.
     */
    List<String> tiempos;
    Date fechaHoraEmision;
    int frecuenciaPaso;

    /**
     * Returns an independent Date through Date.clone, so setTime on the copy leaves this object's
     * timestamp unchanged. A null timestamp stays null.
     */
    public Date cloneFechaHora() {
        Date fecha = null;
        if (this.fechaHoraEmision != null) {
            fecha = (Date) this.fechaHoraEmision.clone();
        }
        return fecha;
    }

    /**
     * Builds a new ArrayList with the same String elements in the same order. A null list stays
     * null, and an empty list gives an empty one. The elements themselves are shared, which is
     * enough because String is immutable.
     */
    public List<String> cloneTiempos() {
        List<String> lista = null;
        if (this.tiempos != null) {
            lista = new ArrayList<String>();
            for (String elemento : this.tiempos) {
                lista.add(elemento);
            }
        }
        return lista;
    }

    public Date getFechaHoraEmision() {
        return fechaHoraEmision;
    }

    public int getFrecuenciaPaso() {
        return frecuenciaPaso;
    }

    public int getIdEstacionIcaro() {
        return idEstacionIcaro;
    }

    public int getIdEstacionRed() {
        return idEstacionRed;
    }

    public String getIdLinea() {
        return idLinea;
    }

    public String getNombreLinea() {
        return nombreLinea;
    }

    public String getSentido() {
        return sentido;
    }

    public List<String> getTiempos() {
        return tiempos;
    }

    public void setFechaHoraEmision(Date fechaHoraEmision) {
        this.fechaHoraEmision = fechaHoraEmision;
    }

    public void setFrecuenciaPaso(int frecuenciaPaso) {
        this.frecuenciaPaso = frecuenciaPaso;
    }

    public void setIdEstacionIcaro(int idEstacionIcaro) {
        this.idEstacionIcaro = idEstacionIcaro;
    }

    public void setIdEstacionRed(int idEstacionRed) {
        this.idEstacionRed = idEstacionRed;
    }

    public void setIdLinea(String idLinea) {
        this.idLinea = idLinea;
    }

    public void setNombreLinea(String nombreLinea) {
        this.nombreLinea = nombreLinea;
    }

    public void setSentido(String sentido) {
        this.sentido = sentido;
    }

    public void setTiempos(List<String> tiempos) {
        this.tiempos = tiempos;
    }

    @Override
    public String toString() {
        return "InfoTiempoEspera{" +
                "idLinea='" + idLinea + '\'' +
                ", nombreLinea='" + nombreLinea + '\'' +
                ", idEstacionRed=" + idEstacionRed +
                ", idEstacionIcaro=" + idEstacionIcaro +
                ", sentido='" + sentido + '\'' +
                ", tiempos=" + tiempos +
                ", fechaHoraEmision=" + fechaHoraEmision +
                ", frecuenciaPaso=" + frecuenciaPaso +
                '}';
    }

    /**
     * @param idLinea           Código de la linea
     * @param nombreLinea       Nombre de la línea
     * @param idEstacionRed     ID de la estación
     * @param idEstacionSubred  No se almacena
     * @param tiempos           Lista de tiempos de espera
     * @param fechaHoraEmision  Fecha y hora de emisión
     * @param frecuenciaPaso    Frecuencia de paso
     */
    public InfoTiempoEspera(String idLinea, String nombreLinea, int idEstacionRed, int idEstacionSubred, int idEstacionIcaro, String sentido, List<String> tiempos, Date fechaHoraEmision, int frecuenciaPaso) {
        this.idLinea = idLinea;
        this.nombreLinea = nombreLinea;
        this.idEstacionRed = idEstacionRed;
        this.idEstacionIcaro = idEstacionIcaro;
        this.sentido = sentido;
        this.tiempos = tiempos;
        this.fechaHoraEmision = fechaHoraEmision;
        this.frecuenciaPaso = frecuenciaPaso;
    }

    @Override
    public InfoTiempoEspera clone() {
        // The copy starts from the no-argument constructor, not Object.clone, so every field has
        // to be set below. A field added to the class but not copied here comes out as null or 0
        // in the clone.
        InfoTiempoEspera clon = new InfoTiempoEspera();
        clon.setIdLinea(cloneString(this.idLinea));
        clon.setNombreLinea(cloneString(this.nombreLinea));
        clon.setSentido(cloneString(this.sentido));
        clon.setTiempos(cloneTiempos());
        clon.setIdEstacionIcaro(this.idEstacionIcaro);
        clon.setIdEstacionRed(this.idEstacionRed);
        clon.setFrecuenciaPaso(this.frecuenciaPaso);
        clon.setFechaHoraEmision(cloneFechaHora());
        return clon;
    }

    /**
     * Returns the same reference. Sharing is enough for String because its content cannot be
     * modified.
     */
    private String cloneString(String s) {
        return s;
    }

    /**
     * Used by clone. The subclass constructors also rely on it, through their implicit super()
     * call.
     */
    public InfoTiempoEspera() {
    }


}
