/*
 * Client-side proxy that binds a remote binder to the StreetViewPanoramaDelegate interface; it
 * declares no methods of its own.
 */
package maps.internal;

import com.google.android.gms.internal.maps.zza;

import android.os.IBinder;

public final class StreetViewPanoramaDelegateProxy extends zza implements StreetViewPanoramaDelegate {
    StreetViewPanoramaDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
    }
}
