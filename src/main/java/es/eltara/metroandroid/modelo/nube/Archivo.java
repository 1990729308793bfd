/*
 * Describes a content file by its type and an untyped content object. TipoArchivo fixes a tag, a
 * base file name, a FileType and a multi-language flag for each type. obtenerNombreFichero builds
 * the file name from the base name plus the FileType extension, and subclasses override both
 * steps. Equality and hashing use only the type, so two instances with different content but the
 * same type are equal, and a hash set holds at most one per type. The static helpers build a
 * midnight Date from day, month and year, and format a Date as text.
 */
package es.eltara.metroandroid.modelo.nube;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.media.AttachmentUtils.FileType;

public class Archivo {
	protected TipoArchivo tipo;
	protected Object contenido;

	public enum TipoArchivo
	{
		/**
		 * APLICACION has no base name and no FileType, so obtenerExtension would dereference null
		 * for it; obtenerNombreFichero checks for this type first.
		 */
		APLICACION							("aplicacion", 						null, 						null, 				false),

		// ELEMENTOS MULTIIDIOMA
		TARIFAS								("tarifas", 						"tarifas", 					FileType.HTML, 				true),
		ABONOS 								("abonos", 							"abonos", 					FileType.HTML, 				true),
		TARJETA_AZUL						("tazul", 							"tazul", 					FileType.HTML, 				true),
		TURISTICOS							("turisticos", 						"turisticos", 				FileType.HTML, 				true),
		AEROPUERTO							("aeropuerto", 						"aeropuerto", 				FileType.HTML, 				true),

		PRECIOS_SENCILLO					("precios_billete_sencillo",		"tarifas_billete_sencillo",	FileType.JSON, 				false),
		MAPA_GENERAL						("mapa_general_nuevo", 					"mapa_general", 			FileType.INDEFINIDO,		false),
		MAPA_TURISTICO						("mapa_turistico_nuevo", 				"mapa_turistico", 			FileType.PNG,		false),
		/**
		 * The base name here ends in an underscore, so the built name is "linea_mapa_" followed
		 * directly by the PNG extension.
		 */
		MAPA_LINEA							("mapa_linea", 						"linea_mapa_", 				FileType.PNG,		false),

		PUBLICIDAD_FALDON					("publi_faldon", 					null, 						FileType.INDEFINIDO,		false),
		PUBLICIDAD_TRAYECTO					("publi_trayecto", 					null, 						FileType.INDEFINIDO,		false),
		CORTE_LINEA							("corte_linea", 					null, 						FileType.INDEFINIDO,		false),

		ACCESIBILIDAD						("accesibilidad_android", 			"accesibilidad", 			FileType.HTML,				true);

		public final String tag;
		public final String nombreFichero;
		/**
		 * tipoFichero and multiidioma are public and not final, so changing them changes the value
		 * seen through every use of that constant in the program.
		 */
		public FileType tipoFichero;

		public boolean multiidioma;

		TipoArchivo(String tag, String nombreFichero, FileType tipoFichero, boolean multiidioma) {
			this.tag = tag;
			this.nombreFichero = nombreFichero;
			this.tipoFichero = tipoFichero;
			this.multiidioma = multiidioma;
		}
	};

	public Archivo(TipoArchivo tipo) {
		this.tipo = tipo;
	}
	public Archivo(TipoArchivo tipo, Object contenido) {
		this.contenido = contenido;
		this.tipo = tipo;
	}

	/**
	 * The month is taken 1-based and shifted to Calendar's 0-based index, so m = 1 selects
	 * January, and the time is cleared to midnight in the default time zone. Calendar is lenient
	 * by default, so out-of-range values roll over, e.g. d = 32 with m = 1 lands on 1 February.
	 */
	public static Date crearFecha(int d, int m, int y) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, d);
		cal.set(Calendar.MONTH, m-1);
		cal.set(Calendar.YEAR, y);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static String dateToString(Date date) {
		if(date != null) {
			// A new formatter is built on each call because SimpleDateFormat is not thread-safe; a
			// null date gives the text "NULA".
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			return format.format(date);
		}
		else
			return "NULA";
	}

	@Override
	public boolean equals(Object object) {
		if(object == null)
			return false;

		boolean resultado = false;

		if(object instanceof Archivo)
			if(tipo == ((Archivo)object).tipo)
				resultado = true;

		return resultado;
	}

	public boolean esArchivoCorteLinea() {
		boolean esArchivoCasoBuscado;

		// Switching on a null tipo throws NullPointerException, as do hashCode and toString.
		switch (tipo) {
			case CORTE_LINEA:
				esArchivoCasoBuscado = true;
				break;

			default:
				esArchivoCasoBuscado = false;
				break;
		}

		return esArchivoCasoBuscado;
	}

	public boolean esArchivoPublicidad() {
		boolean esArchivoCasoBuscado;

		switch (tipo) {
			case PUBLICIDAD_FALDON:
			case PUBLICIDAD_TRAYECTO:
				esArchivoCasoBuscado = true;
				break;

			default:
				esArchivoCasoBuscado = false;
				break;
		}

		return esArchivoCasoBuscado;
	}

	/**
	 * PRECIOS_SENCILLO counts as a fare file here even though its FileType is JSON rather than
	 * HTML.
	 */
	public boolean esArchivoTarifas() {
		boolean esArchivoCasoBuscado;

		switch (tipo) {
			case TARIFAS:
			case ABONOS:
			case TARJETA_AZUL:
			case TURISTICOS:
			case AEROPUERTO:
			case PRECIOS_SENCILLO:
				esArchivoCasoBuscado = true;
				break;

			default:
				esArchivoCasoBuscado = false;
				break;
		}

		return esArchivoCasoBuscado;
	}

	public Object getContenido() {
		return contenido;
	}

	public TipoArchivo getTipo() {
		return tipo;
	}

	@Override
	public int hashCode() {
		return tipo.hashCode();
	}

	public String obtenerExtension() {		return tipo.tipoFichero.extension;	}
	public String obtenerNombreFichero() 	{
		final String nombreFichero;

		// e.g. TARIFAS gives "tarifas" followed by the HTML extension, while APLICACION returns
		// null without reaching obtenerExtension.
		if(tipo != TipoArchivo.APLICACION) 	nombreFichero = tipo.nombreFichero + obtenerExtension();
		else								nombreFichero = null;

		return nombreFichero;
	}

	public void setContenido(Object contenido) {
		this.contenido = contenido;
	}

	public void setTipo(TipoArchivo tipo) {
		this.tipo = tipo;
	}

	@Override
	public String toString() {
		String salida = "Tipo:" + tipo.name();

		return salida;
	}

}
