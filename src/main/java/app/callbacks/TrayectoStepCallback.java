/*
 * Delivers a RutaMultimodal together with a ConnectionUtils ResultadoIntentoConexion code in one
 * call.
 */
package app.callbacks;

import es.eltara.metroandroid.modelo.trayectos.RutaMultimodal;
import es.eltara.metroandroid.utils.ConnectionUtils;

public interface TrayectoStepCallback {
    void onTrayectoStepResult(RutaMultimodal ruta, ConnectionUtils.ResultadoIntentoConexion result);
}
