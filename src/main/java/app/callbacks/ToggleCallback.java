/*
 * Receives a single boolean through onToggle, the interface's only method.
 */
package app.callbacks;

public interface ToggleCallback {
    void onToggle(boolean enabled);
}
