/*
 * Holds the validity data of one balance on a transport title: four dates kept as strings plus a
 * count of remaining days, filled through setters and read back through getters. existeAlgunDato
 * lets callers tell whether any date was set at all before showing them.
 */
package es.eltara.metroandroid.modelo.ttp;

import android.text.TextUtils;

public class BalanceValidity {

    protected long diasRestantes;
    protected String fechaCaducidad;
    protected String fechaIniValidez;
    protected String fechaLimiteValidacion;
    protected String fechaPrimerUso;

    /**
     * Returns true when at least one of the four date strings is non-empty. TextUtils.isEmpty
     * treats both null and "" as empty, so a fresh instance gives false. diasRestantes is not
     * checked, so a value of 5 with no dates still gives false.
     */
    public boolean existeAlgunDato()
    {
        return (!TextUtils.isEmpty(fechaCaducidad) || !TextUtils.isEmpty(fechaIniValidez) || !TextUtils.isEmpty(fechaLimiteValidacion) || !TextUtils.isEmpty(fechaPrimerUso));
    }

    public long getDiasRestantes() {
        return diasRestantes;
    }

    public String getFechaCaducidad() {
        return fechaCaducidad;
    }

    public String getFechaIniValidez() {
        return fechaIniValidez;
    }

    public String getFechaLimiteValidacion() {
        return fechaLimiteValidacion;
    }

    public String getFechaPrimerUso() {
        return fechaPrimerUso;
    }

    public void setDiasRestantes(long diasRestantes) {
        this.diasRestantes = diasRestantes;
    }

    public void setFechaCaducidad(String fechaCaducidad) {
        this.fechaCaducidad = fechaCaducidad;
    }

    public void setFechaIniValidez(String fechaIniValidez) {
        this.fechaIniValidez = fechaIniValidez;
    }

    public void setFechaLimiteValidacion(String fechaLimiteValidacion) {
        this.fechaLimiteValidacion = fechaLimiteValidacion;
    }

    public void setFechaPrimerUso(String fechaPrimerUso) {
        this.fechaPrimerUso = fechaPrimerUso;
    }

    @Override
    public String toString() {
        return "SaldoLat{" +
                "fechaIniValidez='" + fechaIniValidez + '\'' +
                ", fechaCaducidad='" + fechaCaducidad + '\'' +
                ", fechaPrimerUso='" + fechaPrimerUso + '\'' +
                ", fechaLimiteValidacion='" + fechaLimiteValidacion + '\'' +
                '}';
    }
}
