/*
 * An advertising image with one more flag, patrocinioMetro, which the constructors without that
 * argument set to false. Each constructor passes everything else to the matching ArchivoPublicidad
 * constructor, so the Ubicacion2 forms pick the type from the location and the TipoArchivo forms
 * take it as given. clone and getPNG are inherited and build an ArchivoPublicidad, so a copy made
 * that way is not of this class and has no flag.
 */
package es.eltara.metroandroid.modelo.nube;

import java.util.Date;

import es.eltara.metroandroid.modelo.nube.ContenidosNube.Ubicacion2;

public class ArchivoPatrocinado extends ArchivoPublicidad {
	boolean patrocinioMetro;
	
	public ArchivoPatrocinado(Date fechaInicio, Date fechaFin,
			boolean gifAnimado, String fichero, String url, Ubicacion2 ubicacion) {
		super(fechaInicio, fechaFin, gifAnimado, fichero, url, ubicacion);
		patrocinioMetro = false;
	}

	public ArchivoPatrocinado(Date fechaInicio, Date fechaFin,
			boolean gifAnimado, String fichero, String url, TipoArchivo version) {
		super(fechaInicio, fechaFin, gifAnimado, fichero, url, version);
		patrocinioMetro = false;
	}

	public ArchivoPatrocinado(Date fechaInicio, Date fechaFin,
			boolean gifAnimado, String fichero, String url, Ubicacion2 ubicacion,
			boolean patrocinioMetro) {
		super(fechaInicio, fechaFin, gifAnimado, fichero, url, ubicacion);
		this.patrocinioMetro = patrocinioMetro;
	}

	public ArchivoPatrocinado(Date fechaInicio, Date fechaFin,
			boolean gifAnimado, String fichero, String url, TipoArchivo version,
			boolean patrocinioMetro) {
		super(fechaInicio, fechaFin, gifAnimado, fichero, url, version);
		this.patrocinioMetro = patrocinioMetro;
	}

	public boolean isPatrocinioMetro() {
		return patrocinioMetro;
	}

	public void setPatrocinioMetro(boolean patrocinioMetro) {
		this.patrocinioMetro = patrocinioMetro;
	}

	/**
	 * The parent text already ends in a newline, so the flag appears on its own line.
	 */
	@Override
	public String toString() {
		return super.toString() + "\n" +
				"Patrocinio metro:" + patrocinioMetro + "\n";
	}
}
