/*
 * Holds the settings for showing occupancy grades: a colour int and a map of messages per language
 * for each of five grades (very low, low, medium, high, no information), plus an on/off flag. It
 * has no logic of its own: each getter returns its field unchanged and each setter overwrites it,
 * with no checks. The fields are package-private, so classes in the same package can also read or
 * write them directly.
 */
package es.eltara.metroandroid.modelo.estadisticasOcupacion;

import es.eltara.metroandroid.servicios.LocaleManager;

import java.util.HashMap;

/**
 * Modela la configuración de despligue de la información relacionada con la ocupación de las
 * estaciones y los tramos.
 */
public class OccupancyDisplayConfig {

    /**
     * Colores de fuentes de representación de la ocupación
     */
    int colorOcupacionBaja;
    /**
     * Colour fields are ints and stay 0 until their setter runs, because the class has no
     * constructor that sets them.
     */
    int colorOcupacionMuyBaja;
    int colorOcupacionMedia;
    int colorOcupacionAlta;
    int colorNoInformacion;

    /**
     * Mensajes por idioma para cada grado de ocupación.
     */
    HashMap<LocaleManager.Language, String> mensajesOcupacionBaja;
    /**
     * All message maps are keyed by LocaleManager.Language and stay null until set. Once set,
     * looking up a language that has no entry gives null, because that is what HashMap.get
     * returns.
     */
    HashMap<LocaleManager.Language, String> mensajesOcupacionMedia;
    HashMap<LocaleManager.Language, String> mensajesOcupacionAlta;
    HashMap<LocaleManager.Language, String> mensajesOcupacionMuyBaja;
    HashMap<LocaleManager.Language, String> mensajesNoInformacion;
    /**
     * Defaults to false, so the occupancy grade counts as inactive until
     * setGradoOcupacionActivo(true) is called.
     */
    boolean gradoOcupacionActivo;

    public int getColorNoInformacion() {
        return colorNoInformacion;
    }

    public int getColorOcupacionAlta() {
        return colorOcupacionAlta;
    }

    public int getColorOcupacionBaja() {
        return colorOcupacionBaja;
    }

    public int getColorOcupacionMedia() {
        return colorOcupacionMedia;
    }

    public int getColorOcupacionMuyBaja() {
        return colorOcupacionMuyBaja;
    }

    /**
     * Returns the stored map instance itself, so changes the caller makes to it also change this
     * configuration.
     */
    public HashMap<LocaleManager.Language, String> getMensajesNoInformacion() {
        return mensajesNoInformacion;
    }

    public HashMap<LocaleManager.Language, String> getMensajesOcupacionAlta() {
        return mensajesOcupacionAlta;
    }

    public HashMap<LocaleManager.Language, String> getMensajesOcupacionBaja() {
        return mensajesOcupacionBaja;
    }

    public HashMap<LocaleManager.Language, String> getMensajesOcupacionMedia() {
        return mensajesOcupacionMedia;
    }

    public HashMap<LocaleManager.Language, String> getMensajesOcupacionMuyBaja() {
        return mensajesOcupacionMuyBaja;
    }

    public boolean isGradoOcupacionActivo() {
        return gradoOcupacionActivo;
    }

    public void setColorNoInformacion(int colorNoInformacion) {
        this.colorNoInformacion = colorNoInformacion;
    }

    public void setColorOcupacionAlta(int colorOcupacionAlta) {
        this.colorOcupacionAlta = colorOcupacionAlta;
    }

    public void setColorOcupacionBaja(int colorOcupacionBaja) {
        this.colorOcupacionBaja = colorOcupacionBaja;
    }

    public void setColorOcupacionMedia(int colorOcupacionMedia) {
        this.colorOcupacionMedia = colorOcupacionMedia;
    }

    public void setColorOcupacionMuyBaja(int colorOcupacionMuyBaja) {
        this.colorOcupacionMuyBaja = colorOcupacionMuyBaja;
    }

    public void setGradoOcupacionActivo(boolean gradoOcupacionActivo) {
        this.gradoOcupacionActivo = gradoOcupacionActivo;
    }

    /**
     * Keeps the map reference it is given, without copying it, and also accepts null.
     */
    public void setMensajesNoInformacion(HashMap<LocaleManager.Language, String> mensajesNoInformacion) {
        this.mensajesNoInformacion = mensajesNoInformacion;
    }

    public void setMensajesOcupacionAlta(HashMap<LocaleManager.Language, String> mensajesOcupacionAlta) {
        this.mensajesOcupacionAlta = mensajesOcupacionAlta;
    }

    public void setMensajesOcupacionBaja(HashMap<LocaleManager.Language, String> mensajesOcupacionBaja) {
        this.mensajesOcupacionBaja = mensajesOcupacionBaja;
    }

    public void setMensajesOcupacionMedia(HashMap<LocaleManager.Language, String> mensajesOcupacionMedia) {
        this.mensajesOcupacionMedia = mensajesOcupacionMedia;
    }

    public void setMensajesOcupacionMuyBaja(HashMap<LocaleManager.Language, String> mensajesOcupacionMuyBaja) {
        this.mensajesOcupacionMuyBaja = mensajesOcupacionMuyBaja;
    }
}
