package es.eltara.metroandroid.modelo.nube;

import es.eltara.metroandroid.EltaRaActivity;

import app.media.TimeUtils;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Modela los archivos de una campaña.
 *
 */
public class ContenidosNube {

    /**
	 * Identificador de la clase sobre la que se define la campaña.
	 */
	public enum Ubicacion2 {
        /**
         * Used as the key of tablaContenidos; each value is the list of campaigns for that
         * location.
         */
        FALDON,
        TRAYECTO_RECOMENDADO;
	};
		
    /**
     * Contiene la tabla con los contenidos disponibles.
     * Cada entrada corresponde a un tipo de ubicación y contiene una lista con los ficheros disponibles para ese tipo de ubicación.
     */
    protected  Hashtable<Ubicacion2, List<ArchivoPatrocinado>> tablaContenidos;

	
	
	/* *************** MÉTODOS **************** */
	
    /**
     * Inicializar una instancia de la clase indicando la tabla con todos los campañas por defecto en la APP.
     * @param campaniasPorDefecto Tabla con todos las campañas de publicidad de la APP.
     */
    public ContenidosNube(Hashtable<Ubicacion2, List<ArchivoPatrocinado>> campaniasPorDefecto) {
    	// Keeps the caller's table, not a copy, so edits made through the cambiar* methods are
    	// visible in it.
    	this.tablaContenidos = campaniasPorDefecto;
	}
    
    /**
     * Modifica la fecha final a utilizar.
     * @param ubicacion
     * @param indice
     * @param dia
     * @param mes
     * @param anio
     */
    public void cambiarFechaFin(Ubicacion2 ubicacion, int indice, int dia, int mes, int anio) {
    	// Precondition: the location must have a list and indice must be within it. The entry is
    	// changed in place.
    	Date nuevaFecha = Archivo.crearFecha(dia, mes, anio);
    	tablaContenidos.get(ubicacion).get(indice).setFechaFin(nuevaFecha);
    }
    
    /**
     * Modifica la fecha de inicio a utilizar.
     * @param ubicacion
     * @param indice
     * @param dia
     * @param mes
     * @param anio
     */
    
    public void cambiarFechaInicio(Ubicacion2 ubicacion, int indice, int dia, int mes, int anio) {
    	Date nuevaFecha = Archivo.crearFecha(dia, mes, anio);
    	tablaContenidos.get(ubicacion).get(indice).setFechaInicio(nuevaFecha);
    }
    
    /**
     * Cambiar el fichero indicado para la ubicación correspondiente.
     * @param ubicacion
     * @param indice
     * @param nombreFichero
     */
    public void cambiarImagen(Ubicacion2 ubicacion, int indice, String nombreFichero) {
    	// Only replaces the file name; the campaign dates stay as they were.
    	tablaContenidos.get(ubicacion).get(indice).setFichero(nombreFichero);
    }
    
    /**
     * Obtener la lista de campañas disponibles.
     * @return Listado de campañas que se muestran en la APP.
     */
	public Hashtable<Ubicacion2, List<ArchivoPatrocinado>> getTablaContenidos() {
		return tablaContenidos;
	}
	
	/**
	 * Devolver la campaña activa.
	 * @param ubicacion Indica la ubicación de la que se obtiene el contenido.
	 * @param actividadPrincipal Actividad principal de la APP.
	 * @return Se devuelve la campaña activa del tipo correspondiente; <code>null</code> si no hay ningún contenido.
	 */
	public ArchivoPatrocinado obtenerCampaniaActual(Ubicacion2 ubicacion, EltaRaActivity actividadPrincipal) {
		// Returns the first entry in list order whose range contains today, so when campaigns
		// overlap the earlier one wins. A null table, a missing location or no match gives null.
		ArchivoPatrocinado campaniaActual = null;
		
		if (tablaContenidos != null) {
			List<ArchivoPatrocinado> campanias = tablaContenidos.get(ubicacion);
			
			if (campanias != null) {
				Date fechaActual = TimeUtils.today();
					
				for (ArchivoPatrocinado aux: campanias){
					if (aux != null){
						// Both bounds are inclusive. Non-null entries are expected to have both
						// dates set.
						if  ((aux.getFechaInicio().compareTo(fechaActual) <= 0) && (aux.getFechaFin().compareTo(fechaActual) >= 0)) {
							campaniaActual = aux;
							break;
						}
					}
				}
			}			
		}
		
		
		return campaniaActual;
	}
	

	/**
	 * Cambiar la lista de campañas disponibles.
	 * @param tablaContenidos Listado de campañas que debe mostrar la APP.
	 */
	public void setTablaContenidos(Hashtable<Ubicacion2, List<ArchivoPatrocinado>> tablaContenidos) {
		this.tablaContenidos = tablaContenidos;
	}
	
	/**
	 * Mostrar en texto plano la información relacionada con los contenidos.
	 */
	@Override
	public String toString() {
		StringBuilder cadena = new StringBuilder();
		
		// Walks locations in enum order, so FALDON entries always print before
		// TRAYECTO_RECOMENDADO ones. The table must not be null here.
		for (ContenidosNube.Ubicacion2 aux2: ContenidosNube.Ubicacion2.values()) {
			List<ArchivoPatrocinado> contenidos = getTablaContenidos().get(aux2);
			
			if (contenidos != null) {
				for (ArchivoPatrocinado aux3: contenidos)
					cadena.append(aux3.toString());
			}		
		}
		
		return cadena.toString();
	}
	
};
