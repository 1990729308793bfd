/*
 * Single no-argument notification, onDone, with nothing passed back to the caller.
 */
package app.callbacks;

public interface DoneCallback {
    void onDone();
}
