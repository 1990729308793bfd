package maps.internal;

import E1.d_2;

import android.os.IInterface;

/**
 * The returned boolean is sent back to the remote side as 1 or 0.
 */
public interface OnMarkerClickListener extends IInterface {
    boolean onMarkerClick(d_2 markerDelegate);
}
