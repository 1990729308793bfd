package es.eltara.metroandroid.modelo.nube;

import android.text.TextUtils;

import app.media.AttachmentUtils;

import java.util.Date;

/**
 * Modela un archivo en la nube
 * 
 */
public class ContenidoNube extends Archivo {
	/**
	 * Id del archivo guardado.
	 */
	String 		id;
	
	/**
	 * Indica si el fichero guardado corresponde a un fichero gif animado.
	 */
	boolean     gifAnimado;
    /**
     * Fecha  en la que corresponde mostrar la campaña publicitaria.
     */
    protected Date fechaInicio, fechaFin;

    /**
     * Nombre del fichero guardado.
     */
    protected String fichero;

	
	
	/* *************** MÉTODOS **************** */
	
    public ContenidoNube(TipoArchivo tipoArchivo){
    	// Leaves id, dates and fichero unset, so estaActivo returns false until both dates are
    	// assigned.
    	super(tipoArchivo);
    }
    
	public ContenidoNube(TipoArchivo tipoArchivo, Object idArchivo) {
		super(tipoArchivo, idArchivo);
	}
	
	/**
	 * id stays null here, so obtenerNombreFichero adds no id suffix and equals compares only
	 * fichero beyond the base class.
	 */
	public ContenidoNube(TipoArchivo tipoArchivo, Date fechaInicio, Date fechaFin,
			String fichero, boolean gifAnimado) {
		super(tipoArchivo);
		this.fechaInicio = fechaInicio;
		this.fechaFin = fechaFin;
		this.fichero = fichero;
		this.gifAnimado = gifAnimado;
		
	}
	
	/* ******* METODOS ***********/ 
	

	
    /**
     * Devolver si la fecha por parámetro está dentro del rango de la campaña.
     * @param fecha
     * @return true si la fecha por parámetro está dentro del rañgo de la campaña activa; false en caso contrario.
     */
    public boolean estaActivo(Date fecha){
    	// Both dates must be set. The bounds are inclusive, so a fecha equal to fechaInicio or to
    	// fechaFin counts as active.
    	return (    (fechaInicio != null) && (fechaFin != null) && 
    			    (fechaInicio.compareTo(fecha) <= 0) && (fechaFin.compareTo(fecha) >= 0));
    }

    /**
     * Devolver la fecha en la que termina la campaña de publicidad.
     * @return
     */
	public Date getFechaFin() {
		return fechaFin;
	}


	/**
	 * Devolver el nombre del fichero guardado en la APP
	 * @return
	 */
	public String getFichero() {
		return fichero;
	}

	public String getId() {
		return id;
	}

	
	@Override
	public int hashCode() {
		// Adds the id hash to the base hash. A null id adds nothing. fichero is left out, which is
		// fine because equal objects must also share the same id.
		int ret = super.hashCode();
		
		if (id != null)
			ret += id.hashCode();
		
		return ret;
	}
	
	public boolean isGifAnimado() {
		return gifAnimado;
	}

	@Override
	public String obtenerExtension() {
        // Only gifAnimado decides the extension; every non-animated file gets the PNG extension.
        if (gifAnimado)
            return AttachmentUtils.FileType.GIF.extension;
        else
            return AttachmentUtils.FileType.PNG.extension;
	}

	@Override
	public String obtenerNombreFichero() {
		StringBuilder nombreFichero = new StringBuilder();
		
		// A null or empty fichero falls back to the type's default name. For example, fichero
		// "banner" with id "AB12" and no animation gives "bannerab12" followed by the PNG
		// extension.
		if (!TextUtils.isEmpty(fichero))
			nombreFichero.append(fichero);
		else
			nombreFichero.append(tipo.nombreFichero);
		
		// The id is lowercased, so ids differing only in case produce the same file name.
		if (id != null)
			nombreFichero.append(id.toLowerCase());
		
		nombreFichero.append(obtenerExtension());
		
		return nombreFichero.toString();
	}
	
	/**
	 * Cambiar el nombre del fichero guardado.
	 * @param fichero
	 */
	public void setFichero(String fichero) {
		this.fichero = fichero;
	}
	
	public void setGifAnimado(boolean gifAnimado) {
		this.gifAnimado = gifAnimado;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public String toString() {
		StringBuilder cadena = new StringBuilder();
		cadena.append(super.toString());
				
		if (id != null) {
			cadena.append(" con id:");
			cadena.append(id);
		}
		
		cadena.append(" animado:");
		cadena.append(gifAnimado);
		
		return cadena.toString();
	}
	
	/**
	 * Determinar si dos fechas son iguales.
	 * @param fechaA
	 * @param fechaB
	 * @return true si ambas fechas son iguales; false en caso contairio.
	 */
    public static boolean fechasIguales(Date fechaA, Date fechaB){
    	boolean fechasIguales = false;
    	
		// Two null dates count as equal. A single null never equals a date.
		if ((fechaA == null) && (fechaB != null))
			fechasIguales = false;
		else
		if ((fechaA != null) && (fechaB == null))
			fechasIguales = false;
		else
		if ((fechaA == null) && (fechaB == null))
			fechasIguales = true;
		else
			fechasIguales = fechaA.equals(fechaB);

    	
    	return fechasIguales;
    }
    
	@Override
	public boolean equals(Object o) {
		// The base class must match first. TextUtils.equals treats two nulls as equal. gifAnimado
		// and the dates are not compared.
		boolean ret = super.equals(o);
		
		if (ret  && (o instanceof ContenidoNube)) {
			ContenidoNube aux = (ContenidoNube)o;
			boolean  idsIguales = TextUtils.equals(id,aux.id);
			boolean ficherosIguales = TextUtils.equals(fichero,aux.fichero);
			
			ret = idsIguales && ficherosIguales; 
		}
		else
			ret = false;
		
		return ret;
	}
	
};
