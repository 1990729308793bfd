package maps.internal;

import android.os.IInterface;

/**
 * Remote street-view panorama, as handed to OnStreetViewPanoramaReadyCallback; no calls of its
 * own are made through it here.
 */
public interface StreetViewPanoramaDelegate extends IInterface {
}
