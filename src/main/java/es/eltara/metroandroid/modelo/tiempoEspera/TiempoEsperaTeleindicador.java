/*
 * Extends the waiting-time model with a platform number and two station identifiers taken from a
 * platform display. The converting constructor reads an InfoTeleindicador, turns its two arrival
 * values into the time list and parses its emission date. clone reuses the parent's copy logic and
 * then adds this class's three fields.
 */
package es.eltara.metroandroid.modelo.tiempoEspera;

import app.media.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que representa los tiempos de espera en los andenes de la estación
 */
public class TiempoEsperaTeleindicador extends InfoTiempoEspera{

    /**
     * The parent's clone does not copy these three fields, so the override below sets them
     * explicitly.
     */
    int anden;
    int idEstacionTeleindicador;
    int idNumerica;

    public TiempoEsperaTeleindicador() {
    }

    public int getAnden() {
        return anden;
    }

    public int getIdEstacionTeleindicador() {
        return idEstacionTeleindicador;
    }

    public int getIdNumerica() {
        return idNumerica;
    }

    public void setAnden(int anden) {
        this.anden = anden;
    }

    public void setIdEstacionTeleindicador(int idEstacionTeleindicador) {
        this.idEstacionTeleindicador = idEstacionTeleindicador;
    }

    public void setIdNumerica(int idNumerica) {
        this.idNumerica = idNumerica;
    }

    /**
     * Construye los tiempos de espera a partir de la información del teleindicador.
     * Solo se añaden los tiempos no negativos.
     */
    public TiempoEsperaTeleindicador(InfoTeleindicador infoTeleindicador) {
        // idEstacionRed and idEstacionIcaro are not set from the display data and keep their
        // default of 0. String.valueOf turns a null nombreli into the text "null", not into null.
        this.idLinea = String.valueOf(infoTeleindicador.getLinea());
        this.nombreLinea = String.valueOf(infoTeleindicador.getNombreli());
        this.sentido = infoTeleindicador.getSentido();
        List<String> tiempos = new ArrayList<String>();
        // Order is kept. With proximo 3 and siguiente -1 the list is ["3"]. With 3 and 7 it is
        // ["3", "7"]. With both negative it is empty, never null.
        if (infoTeleindicador.getProximo() >= 0) {
            tiempos.add(String.valueOf(infoTeleindicador.getProximo()));
        }
        if (infoTeleindicador.getSiguiente() >= 0) {
            tiempos.add(String.valueOf(infoTeleindicador.getSiguiente()));
        }
        this.tiempos = tiempos;
        this.anden = infoTeleindicador.getAnden();
        // The pattern expects a date, a literal T, a time with milliseconds and a zone suffix. The
        // resulting Date comes from DateUtils as it parses that text.
        this.fechaHoraEmision = DateUtils.parseIsoDate(infoTeleindicador.getFechaHoraEmisionPrevision(), "yyyy-MM-dd'T'HH:mm:ss.SSSz");
        this.idEstacionTeleindicador = infoTeleindicador.getEstaciontel();
        this.idNumerica = infoTeleindicador.getIdnumerica();
        this.frecuenciaPaso = infoTeleindicador.getFrecuenciaPaso();
    }

    @Override
    public TiempoEsperaTeleindicador clone() {
        // La copia base es un InfoTiempoEspera; se traslada a una instancia de esta clase
        InfoTiempoEspera base = super.clone();
        // Each inherited value is read from the parent's fresh copy, so the list and Date in the
        // result are not shared with this object.
        TiempoEsperaTeleindicador clon = new TiempoEsperaTeleindicador();
        clon.setIdLinea(base.getIdLinea());
        clon.setNombreLinea(base.getNombreLinea());
        clon.setSentido(base.getSentido());
        clon.setTiempos(base.getTiempos());
        clon.setIdEstacionIcaro(base.getIdEstacionIcaro());
        clon.setIdEstacionRed(base.getIdEstacionRed());
        clon.setFrecuenciaPaso(base.getFrecuenciaPaso());
        clon.setFechaHoraEmision(base.getFechaHoraEmision());
        // These three come from this object, because the parent's copy is a plain InfoTiempoEspera
        // and has no such fields.
        clon.setIdNumerica(this.idNumerica);
        clon.setIdEstacionTeleindicador(this.idEstacionTeleindicador);
        clon.setAnden(this.anden);
        return clon;
    }


}
