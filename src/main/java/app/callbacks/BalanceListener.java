/*
 * Receives a RespuestaTarjeta through saldoLoaded, the interface's only method.
 */
package app.callbacks;

import es.eltara.metroandroid.modelo.ttp.RespuestaTarjeta;

public interface BalanceListener {
    void saldoLoaded(RespuestaTarjeta respuestaTarjeta);
}
