package es.eltara.metroandroid.modelo.nube;

import es.eltara.metroandroid.servicios.LocaleManager.Language;

import java.util.Date;
import java.util.HashMap;

/**
 * Message shown between fechaInicio and fechaFin, with one text per language.
 */
public class MensajeInfo {
	int                     idMensaje;
    /**
     * Fecha en la que empieza a estar disponible el mensaje.
     */
    protected Date fechaInicio;
    /**
     * Fecha en la que deja de estar disponible el mensaje.
     */
    protected Date fechaFin;
    /**
     * Tabla de mensajes a mostrar en función del idioma predominante.
     */
    HashMap<Language, String>   	tablaMensajes;
    
	/**
	 * The map is stored as given, not copied, so later changes by the caller show up here.
	 */
	public MensajeInfo(int idMensaje, Date fechaInicio, Date fechaFin, HashMap<Language, String> tablaMensajes) {
		super();
		this.idMensaje = idMensaje;
		this.fechaInicio = fechaInicio;
		this.fechaFin = fechaFin;
		this.tablaMensajes = tablaMensajes;
	}

	/**
	 * @return the fechaFin
	 */
	public Date getFechaFin() {
		return fechaFin;
	}

	/**
	 * @return the fechaInicio
	 */
	public Date getFechaInicio() {
		return fechaInicio;
	}

	public int getIdMensaje() {
		return idMensaje;
	}

	/**
	 * Returns the stored map itself, so changes made through it alter this message.
	 */
	public HashMap<Language, String> getTablaMensajes() {
		return tablaMensajes;
	}

	/**
	 * @param fechaFin the fechaFin to set
	 */
	public void setFechaFin(Date fechaFin) {
		this.fechaFin = fechaFin;
	}

	/**
	 * @param fechaInicio the fechaInicio to set
	 */
	public void setFechaInicio(Date fechaInicio) {
		this.fechaInicio = fechaInicio;
	}

	public void setIdMensaje(int idMensaje) {
		this.idMensaje = idMensaje;
	}

	public void setTablaMensajes(HashMap<Language, String> tablaMensajes) {
		this.tablaMensajes = tablaMensajes;
	}

	@Override
	public String toString() {
		// The dates print with Date.toString, so their format follows the default locale and time
		// zone.
		return "MensajeInfo{" +
				"idMensaje=" + idMensaje +
				", fechaInicio=" + fechaInicio +
				", fechaFin=" + fechaFin +
				", tablaMensajes=" + tablaMensajes +
				'}';
	}
}
