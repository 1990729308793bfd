package app.analytics;

/**
 * Interfaz para el seguimiento de pantallas, eventos y acciones.
 */

public interface Tracker {
	
	/**
	 * Hace el tracking de una pantalla.
	 * 
	 * @param permalink
	 *            Ruta de la pantalla de la aplicación.
	 * @param nombre
	 *            Nombre de la pantalla.
	 */
	public void trackScreen(String permalink, String nombre);

	/**
	 * Hace el tracking de un evento de usuario.
	 * 
	 * @param nombre
	 *            Nombre asociado al evento.
	 * @param action
	 *            Acción realizada por el usuario.
	 * @param label
	 *            Etiqueta del evento.
	 */
	public void trackEvent(String nombre, String action, String label);
	
	/**
	 * Hace el tracking de una acción sin etiqueta.
	 * 
	 * @param nombre
	 *            Nombre asociado a la acción.
	 * @param action
	 *            Acción realizada por el usuario.
	 */
	public void trackAction(String nombre, String action);
}
