/*
 * Delivers a Trayecto together with a ConnectionUtils ResultadoIntentoConexion code in one call.
 */
package app.callbacks;

import es.eltara.metroandroid.modelo.trayectos.Trayecto;
import es.eltara.metroandroid.utils.ConnectionUtils;

public interface TrayectoCallback {
    void onTrayectoResult(Trayecto trayecto, ConnectionUtils.ResultadoIntentoConexion result);
}
