/*
 * Callback carrying a single argument-free notification that the map has loaded.
 */
package maps.internal;

import android.os.IInterface;

public interface OnMapLoadedCallback extends IInterface {
    void onMapLoaded();
}
