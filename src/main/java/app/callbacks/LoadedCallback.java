/*
 * Single method onLoaded receives a raw List whose element type is unchecked.
 */
package app.callbacks;

import java.util.List;

public interface LoadedCallback {
    void onLoaded(List items);
}
