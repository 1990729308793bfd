/*
 * Receives one ServerOperationResult per call through its single method, onNotification.
 */
package app.callbacks;

import es.eltara.metroandroid.notificaciones.ServerOperationResult;

public interface NotificationCallback {
    void onNotification(ServerOperationResult result);
}
