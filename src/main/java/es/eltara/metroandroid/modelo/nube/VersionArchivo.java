/*
 * Holds two version numbers, one for a file and one for the app, with plain accessors and no
 * comparison logic. toString writes both on one line, e.g. 3 and 12 give
 * "numVersionArchivo:3-numVersionApp:12".
 */
package es.eltara.metroandroid.modelo.nube;

public class VersionArchivo {
	protected int numeroVersionArchivo;
	protected int numeroVersionApp;

	public VersionArchivo(int numeroVersionArchivo, int numeroVersionApp) {
		super();
		this.numeroVersionArchivo = numeroVersionArchivo;
		this.numeroVersionApp = numeroVersionApp;
	}

	public int getNumeroVersionApp() {
		return numeroVersionApp;
	}
	public int getNumeroVersionArchivo() {
		return numeroVersionArchivo;
	}
	public void setNumeroVersionApp(int numeroVersionApp) {
		this.numeroVersionApp = numeroVersionApp;
	}
	public void setNumeroVersionArchivo(int numeroVersionArchivo) {
		this.numeroVersionArchivo = numeroVersionArchivo;
	}

	@Override
	public String toString() {
		return "numVersionArchivo:" + numeroVersionArchivo + "-" +
				"numVersionApp:" + numeroVersionApp;
	}
}
