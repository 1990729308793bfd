/*
 * An image file that also carries a start date, an end date and a URL. It is built either from a
 * Ubicacion2, which selects the advertising type, or from an explicit TipoArchivo. Copies made by
 * clone get their own Date objects, and getPNG works on such a copy, so the original keeps its
 * animated file.
 */
package es.eltara.metroandroid.modelo.nube;

import java.util.Date;

import es.eltara.metroandroid.modelo.nube.ContenidosNube.Ubicacion2;

public class ArchivoPublicidad extends ArchivoImagen {
	protected Date fechaInicio;
	protected Date fechaFin;

	protected String url;

	public ArchivoPublicidad(Date fechaInicio, Date fechaFin,
			boolean gifAnimado, String fichero, String url, Ubicacion2 ubicacion) {

		// The parent constructor sets CORTE_LINEA first, and the switch below replaces it for
		// FALDON and TRAYECTO_RECOMENDADO; any other location keeps CORTE_LINEA. A null ubicacion
		// makes the switch throw NullPointerException.
		super(gifAnimado, fichero);

		switch (ubicacion) {
            case FALDON:
				tipo = TipoArchivo.PUBLICIDAD_FALDON;
                break;

            case TRAYECTO_RECOMENDADO:
				tipo = TipoArchivo.PUBLICIDAD_TRAYECTO;
                break;
        }

		this.fechaInicio = fechaInicio;
		this.fechaFin = fechaFin;
		this.gifAnimado = gifAnimado;
		this.fichero = fichero;
		this.url = url;
	}

	public ArchivoPublicidad(Date fechaInicio, Date fechaFin,
						  boolean gifAnimado, String fichero, String url, TipoArchivo tipo) {
		super(gifAnimado, fichero, tipo);
		this.fechaInicio = fechaInicio;
		this.fechaFin = fechaFin;
		this.gifAnimado = gifAnimado;
		this.fichero = fichero;
		this.url = url;
	}

	public Date getFechaFin() {
		return fechaFin;
	}
	public Date getFechaInicio() {
		return fechaInicio;
	}
	public String getFichero() {
		return fichero;
	}
	public String getUrl() {
		return url;
	}
	public boolean isGifAnimado() {
		return gifAnimado;
	}
	public void setFechaFin(Date fechaFin) {
		this.fechaFin = fechaFin;
	}
	public void setFechaInicio(Date fechaInicio) {
		this.fechaInicio = fechaInicio;
	}
	public void setFichero(String fichero) {
		this.fichero = fichero;
	}
	public void setGifAnimado(boolean gifAnimado) {
		this.gifAnimado = gifAnimado;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return 	"Tipo VersionEnum:" + tipo.name() + "\n" +
				"FechaIni:" + dateToString(fechaInicio) + "\n" +
				"FechaFin:" + dateToString(fechaFin) + "\n" +
				"Animado:" + gifAnimado + "\n" +
				"Fichero:" + fichero + "\n" +
				"Url:" + url + "\n";
	}

	@Override
	public ArchivoPublicidad getPNG() {
		ArchivoPublicidad archivo = clone();

		if(isGifAnimado()) {
			archivo.setGifAnimado(false);
			archivo.setFichero(getNombreFicheroPNG());
		}

		return archivo;
	}

	@Override
	public ArchivoPublicidad clone() {
		// Date is mutable, so each one is copied; without this, moving a date on the copy would
		// also move it on the original. The strings can be shared because they are immutable.
		Date fechaIni = fechaInicio != null ? (Date) fechaInicio.clone() : null;
		Date fechaFin = this.fechaFin != null ? (Date) this.fechaFin.clone() : null;

		return new ArchivoPublicidad(fechaIni, fechaFin, gifAnimado, fichero, url, tipo);
	}
}
