package es.eltara.metroandroid.modelo.nube;

import app.download.AppDataManager;

/**
 * Parámetros necesarios para la descarga de archivos.
 *
 */
public class ConfiguracionDescarga {

	/**
	 * Chooses what a download run does: download with or without asking, or delete all files.
	 */
	public enum ModoDescarga {
		ARCHIVOS_ACTUALIZADOS,
		
		/**
		 * Descarga los archivos pero solicitando permiso por pantalla.
		 */
		ARCHIVOS_DESACTUALIZADOS_SOLICITAR_AUTORIZACION,
		
		/**
		 * Descarga los archivos sin solicitar permiso por pantalla.
		 */
		ARCHIVOS_DESACTUALIZADOS_NO_SOLICITAR_AUTORIZACION,
		
		/**
		 * Borrar todos los ficheros.
		 */
		BORRAR_ARCHIVOS;
		
	};
	
    /**
     * Gestor de los contenidos en la nube.
     */
    private AppDataManager gestorContenidosNube;
    
    /**
     * Tipo de descarga solicitada.
     */
    private ModoDescarga tipo;
    
    /**
     * Indica si se deberían descargar los archivos pesados (imágenes, mapas,...)
     */    
    private boolean descargarArchivosPesados;
    
	/**
	 * tipo starts null and descargarArchivosPesados starts false until their setters are called.
	 */
	public ConfiguracionDescarga(AppDataManager _gestorContenidosNube) {
		this.gestorContenidosNube = _gestorContenidosNube;
	}

	public AppDataManager getGestorContenidosNube() {
		return gestorContenidosNube;
	}

	public ModoDescarga getTipo() {
		return tipo;
	}

	public boolean isDescargarArchivosPesados() {
		return descargarArchivosPesados;
	}

	public void setDescargarArchivosPesados(boolean descargarArchivosPesados) {
		this.descargarArchivosPesados = descargarArchivosPesados;
	}
	
	public void setGestorContenidosNube(AppDataManager gestorContenidosNube) {
		this.gestorContenidosNube = gestorContenidosNube;
	}
	
	/**
	 * A null mode can be set; nothing here checks for it.
	 */
	public void setTipo(ModoDescarga _tipo) {
		tipo = _tipo;
	}
    
	
}
