/*
 * Single-method listener notified through onAction, with no arguments or result.
 */
package app.callbacks;

public interface ActionCallback {
    void onAction();
}
