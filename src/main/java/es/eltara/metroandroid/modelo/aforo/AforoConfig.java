/*
 * Mutable holder of settings: an on/off flag, three bar counts, per-language messages for high,
 * medium and low delay, and a percentage. Nothing is validated or derived. Each getter returns the
 * stored field as is, so a map obtained through a getter is the same instance that was set, and
 * changes to it are visible to every holder. Until they are set, the boolean is false, the ints
 * are 0 and the maps are null.
 */
package es.eltara.metroandroid.modelo.aforo;

import es.eltara.metroandroid.servicios.LocaleManager;

import java.util.HashMap;

public class AforoConfig {

    /**
     * False until setAforoActivo is called.
     */
    boolean aforoActivo;

    public boolean isAforoActivo() {
        return aforoActivo;
    }

    public void setAforoActivo(boolean aforoActivo) {
        this.aforoActivo = aforoActivo;
    }

    /**
     * No range is enforced, so zero or negative counts pass through unchanged.
     */
    int numBarrasHistograma;
    int numBarrasDemoraAlta;

    int numBarrasDemoraMedia;
    /**
     * Keyed by LocaleManager.Language; a language with no entry gives null from get.
     */
    HashMap<LocaleManager.Language, String> mensajesDemoraAlta;

    HashMap<LocaleManager.Language, String> mensajesDemoraMedia;

    HashMap<LocaleManager.Language, String> mensajesDemoraBaja;

    public int getNumBarrasHistograma() {
        return numBarrasHistograma;
    }

    public void setNumBarrasHistograma(int numBarrasHistograma) {
        this.numBarrasHistograma = numBarrasHistograma;
    }

    public int getNumBarrasDemoraAlta() {
        return numBarrasDemoraAlta;
    }

    public void setNumBarrasDemoraAlta(int numBarrasDemoraAlta) {
        this.numBarrasDemoraAlta = numBarrasDemoraAlta;
    }

    public int getNumBarrasDemoraMedia() {
        return numBarrasDemoraMedia;
    }

    public void setNumBarrasDemoraMedia(int numBarrasDemoraMedia) {
        this.numBarrasDemoraMedia = numBarrasDemoraMedia;
    }

    public HashMap<LocaleManager.Language, String> getMensajesDemoraAlta() {
        return mensajesDemoraAlta;
    }

    public void setMensajesDemoraAlta(HashMap<LocaleManager.Language, String> mensajesDemoraAlta) {
        this.mensajesDemoraAlta = mensajesDemoraAlta;
    }

    public HashMap<LocaleManager.Language, String> getMensajesDemoraMedia() {
        return mensajesDemoraMedia;
    }

    public void setMensajesDemoraMedia(HashMap<LocaleManager.Language, String> mensajesDemoraMedia) {
        this.mensajesDemoraMedia = mensajesDemoraMedia;
    }

    public HashMap<LocaleManager.Language, String> getMensajesDemoraBaja() {
        return mensajesDemoraBaja;
    }

    public void setMensajesDemoraBaja(HashMap<LocaleManager.Language, String> mensajesDemoraBaja) {
        this.mensajesDemoraBaja = mensajesDemoraBaja;
    }

    public int getPorcentajeDeshabilitarControlAforo() {
        return porcentajeDeshabilitarControlAforo;
    }

    public void setPorcentajeDeshabilitarControlAforo(int porcentajeDeshabilitarControlAforo) {
        this.porcentajeDeshabilitarControlAforo = porcentajeDeshabilitarControlAforo;
    }

    /**
     * Stored percentage; no range is checked and it is 0 until set.
     */
    int porcentajeDeshabilitarControlAforo;

}
