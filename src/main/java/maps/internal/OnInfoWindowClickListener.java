package maps.internal;

import E1.d_2;

import android.os.IInterface;

/**
 * Receives the marker whose info window was clicked.
 */
public interface OnInfoWindowClickListener extends IInterface {
    void onInfoWindowClick(d_2 markerDelegate);
}
