package es.eltara.metroandroid.modelo.nube;

import es.eltara.metroandroid.servicios.LocaleManager.Language;

import java.util.HashMap;

/**
 * Contiene la información relativa a las últimas actualizaciones.
 *
 */
public class InfoRecomendacion {
	/**
	 * Mensajes recomendando o anunciando actualización.
	 */
	HashMap<Language, String> mensajesRecomendacion;
	
	
	/**
	 * Returns the stored map, not a copy.
	 */
	public HashMap<Language, String> getMensajesRecomendacion() {
		return mensajesRecomendacion;
	}

	public int getVersionRecomendada() {
		return versionRecomendada;
	}

	public void setMensajesRecomendacion(
			HashMap<Language, String> mensajesRecomendacion) {
		this.mensajesRecomendacion = mensajesRecomendacion;
	}

	public void setVersionRecomendada(int versionRecomendada) {
		this.versionRecomendada = versionRecomendada;
	}

	/**
	 * Identificador de la versión recomendada de la APP.
	 */
	int versionRecomendada;

	/**
	 * Until set, mensajesRecomendacion is null and versionRecomendada is 0.
	 */
	public InfoRecomendacion() {
		
	}

}
