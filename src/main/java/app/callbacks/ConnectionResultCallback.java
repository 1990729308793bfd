/*
 * Receives the parameter map, a ResultadoIntentoConexion code and a success flag in one call.
 */
package app.callbacks;

import es.eltara.metroandroid.utils.ConnectionUtils;

import java.util.HashMap;

public interface ConnectionResultCallback {
    void onConnectionResult(HashMap params, ConnectionUtils.ResultadoIntentoConexion result, boolean connectionSucceeded);
}
