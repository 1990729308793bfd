/*
 * Adds an image file name and an animated-GIF flag to Archivo, and derives a non-animated PNG
 * variant from them. The extension and the file name come from the stored file name rather than
 * from the type's fixed values. The two-argument constructor fixes the type to CORTE_LINEA.
 */
package es.eltara.metroandroid.modelo.nube;

import android.text.TextUtils;

import app.media.AttachmentUtils.FileType;

public class ArchivoImagen extends Archivo implements Cloneable {
	protected String fichero;
	protected boolean gifAnimado;

	public ArchivoImagen(boolean gifAnimado, String fichero) {
		super(TipoArchivo.CORTE_LINEA);
		this.gifAnimado = gifAnimado;
		this.fichero = fichero;
	}

	public ArchivoImagen(boolean gifAnimado, String fichero, TipoArchivo version) {
		super(version);
		this.gifAnimado = gifAnimado;
		this.fichero = fichero;
	}

	public String getFichero() {
		return fichero;
	}

	/**
	 * Replaces everything from the last dot onward with the PNG extension, e.g. "plano.gif"
	 * becomes "plano" followed by that extension; a name with no dot yields null.
	 */
	public String getNombreFicheroPNG() {
		String fichero = null;

		int ultimoPunto = TextUtils.lastIndexOf(this.fichero, '.');
		if(ultimoPunto > -1)
			fichero = this.fichero.substring(0, ultimoPunto);

		if(fichero != null)
			fichero+= FileType.PNG.extension;

		return fichero;
	}

	/**
	 * A non-animated image comes back as a copy. An animated one becomes a new non-animated image
	 * of the same type, named by getNombreFicheroPNG, so its name can be null.
	 */
	public ArchivoImagen getPNG() {
		final ArchivoImagen versionSinGif;

		if(!isGifAnimado())
			versionSinGif = clone();
		else
		{
			final String nombrePNG = getNombreFicheroPNG();

			versionSinGif = new ArchivoImagen(false, nombrePNG, tipo);
		}

		return versionSinGif;
	}

	public boolean isGifAnimado() {
		return gifAnimado;
	}

	@Override
	public String obtenerExtension() {
		final String extension;

		if(fichero != null)
		{
			// This cuts at the last dot, as getNombreFicheroPNG does, so "a.b.gif"
			// gives ".gif".
			final int indexPunto = fichero.lastIndexOf(".");

			if(indexPunto > -1) 	extension = fichero.substring(indexPunto);
			else					extension = null;
		}
		else
			extension = null;

		return extension;
	}

	@Override
	public String obtenerNombreFichero() {
		return getFichero();
	}

	public void setFichero(String fichero) {
		this.fichero = fichero;
	}

	public void setGifAnimado(boolean gifAnimado) {
		this.gifAnimado = gifAnimado;
	}

	@Override
	public String toString() {
		return 	"Tipo VersionEnum:" + tipo.name() + "\n" +
				"Animado:" + gifAnimado + "\n" +
				"Fichero:" + fichero + '\n';
	}

	/**
	 * Builds the copy through the constructor, so contenido is not carried over.
	 */
	@Override
	public ArchivoImagen clone() {
		return new ArchivoImagen(gifAnimado, fichero, tipo);
	}
}
