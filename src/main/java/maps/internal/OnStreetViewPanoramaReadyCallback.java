/*
 * Callback that receives a StreetViewPanoramaDelegate once the panorama is ready.
 */
package maps.internal;

import android.os.IInterface;

public interface OnStreetViewPanoramaReadyCallback extends IInterface {
    void onStreetViewPanoramaReady(StreetViewPanoramaDelegate streetViewPanoramaDelegate);
}
