/*
 * Callback for marker clicks; its boolean result is written back to the caller.
 */
package maps.internal;

import com.google.android.gms.internal.maps.zzah;

import android.os.IInterface;

public interface OnMarkerClickListener extends IInterface {
    boolean onMarkerClick(zzah markerDelegate);
}
