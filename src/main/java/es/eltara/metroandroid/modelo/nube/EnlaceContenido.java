package es.eltara.metroandroid.modelo.nube;

/**
 * Enlace asociado con un conenido que se muestra en la APP.
 */
public class EnlaceContenido {
	/**
	 * Tipo de contenido asociado.
	 */
	public enum TipoEnlace {
		/**
		 * Enlace hacia una campaña de publicidad.
		 */
		PUBLICIDAD,
        /**
         * Enlace hacia la tienda de Metro.
         */
        TIENDA_METRO,

        /**
		 * Enlace a una noticia de la APP.
		 */
		NOTICIA,
		/**
		 * Enlace a una sección informativa.
		 */
		INFO_METRO,
		
		/**
		 * Enlace a un trayecto recomendado.
		 */
		TRAYECTO_RECOMENDADO,
		
		/**
		 * Enlace a los trayectos de la L6.
		 */
		TRAYECTOS_L6;

	};
	
	/**
	 * Url del enlace asociado.
	 */
	String url;
	
	/**
	 * Tipo de enlace.
	 */
	TipoEnlace tipo;
	
	
	/* ************* MÉTODOS *******************/
	
	/**
	 * Inicializar una instancia de la clase.
	 * @param _tipo
	 * @param _url
	 */
	public EnlaceContenido(TipoEnlace _tipo, String _url) {
		// Stores both values unchecked, so url and tipo may be null.
		this.tipo = _tipo;
		this.url = _url;
	}


	/**
	 * The link type tells the app what kind of content the url opens.
	 */
	public TipoEnlace getTipo() {
		return tipo;
	}
	
	/**
	 * url del enlace asociado.
	 * @return
	 */
	public String getUrl() {
		return url;
	}
	
	public void setTipo(TipoEnlace tipo) {
		this.tipo = tipo;
	}
	
	/**
	 * url del enlace asociado.
	 * @param url
	 */	
	public void setUrl(String url) {
		this.url = url;
	}


};
