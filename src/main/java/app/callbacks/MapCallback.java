/*
 * Receives a raw HashMap, with unchecked key and value types, via onMapLoaded.
 */
package app.callbacks;

import java.util.HashMap;

public interface MapCallback {
    void onMapLoaded(HashMap map);
}
