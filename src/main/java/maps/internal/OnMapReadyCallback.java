/*
 * Callback that receives a MapDelegate once the map is ready for use.
 */
package maps.internal;

import android.os.IInterface;

public interface OnMapReadyCallback extends IInterface {
    void onMapReady(MapDelegate mapDelegate);
}
