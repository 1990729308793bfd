/*
 * Mutable holder for one station: numeric id, name, lines, open or closed state, the current
 * control info, and a history of AforoControlInfo records. Accessors store and return references
 * unchanged, so the lists are shared with whoever set them. Every field stays at its default (0 or
 * null) until set.
 */
package es.eltara.metroandroid.modelo.aforo;

import es.eltara.metroandroid.modelo.red.lineas.Linea;

import java.util.List;

public class AforoStation {
    int idNumerica;

    public List<AforoControlInfo> getHistorico() {
        return historico;
    }

    public void setHistorico(List<AforoControlInfo> historico) {
        this.historico = historico;
    }

    /**
     * No order or size is enforced on the history list, and it is null until set.
     */
    List<AforoControlInfo> historico;

    public AforoControlInfo getInfoControlAforoAhora() {
        return infoControlAforoAhora;
    }

    public void setInfoControlAforoAhora(AforoControlInfo infoControlAforoAhora) {
        this.infoControlAforoAhora = infoControlAforoAhora;
    }

    AforoControlInfo infoControlAforoAhora;

    /**
     * Only two states exist; estado is null until setEstado is called.
     */
    public enum AforoState {CERRADA, ABIERTA};

    String nombreEstacion;
    public AforoState getEstado() {
        return estado;
    }

    public void setEstado(AforoState estado) {
        this.estado = estado;
    }

    AforoState estado;

    List<Linea> lineas;

    public int getIdNumerica() {
        return idNumerica;
    }

    public void setIdNumerica(int idNumerica) {
        this.idNumerica = idNumerica;
    }

    public String getNombreEstacion() {
        return nombreEstacion;
    }

    public void setNombreEstacion(String nombreEstacion) {
        this.nombreEstacion = nombreEstacion;
    }

    public List<Linea> getLineas() {
        return lineas;
    }

    public void setLineas(List<Linea> lineas) {
        this.lineas = lineas;
    }

}
