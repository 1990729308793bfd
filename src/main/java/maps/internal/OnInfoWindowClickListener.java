/*
 * Callback that receives the zzah marker delegate whose info window was clicked.
 */
package maps.internal;

import com.google.android.gms.internal.maps.zzah;

import android.os.IInterface;

public interface OnInfoWindowClickListener extends IInterface {
    void onInfoWindowClick(zzah markerDelegate);
}
