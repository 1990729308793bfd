/*
 * Mutable record of one period between fechaInicio and fechaFin, with aforo and pasos counts and
 * an aplicaConteo flag. Nothing checks that the start comes before the end. The Date objects are
 * stored and returned by reference, so mutating them changes this record.
 */
package es.eltara.metroandroid.modelo.aforo;

import java.util.Date;

public class AforoControlInfo {

    /**
     * Null until setFechaInicio is called; fechaFin behaves the same way.
     */
    Date fechaInicio;

    Date fechaFin;

    public int getAforo() {
        return aforo;
    }

    public void setAforo(int aforo) {
        this.aforo = aforo;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public int getPasos() {
        return pasos;
    }

    public void setPasos(int pasos) {
        this.pasos = pasos;
    }

    public boolean isAplicaConteo() {
        return aplicaConteo;
    }

    public void setAplicaConteo(boolean aplicaConteo) {
        this.aplicaConteo = aplicaConteo;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    int aforo;

    int pasos;

    boolean aplicaConteo;
}
