package maps.internal;

import android.os.IInterface;

import x1.b_2;

/**
 * Receives the new location as a remote object reference.
 */
public interface OnMyLocationChangeListener extends IInterface {
    void onMyLocationChanged(b_2 bitmapDescriptor);
}
