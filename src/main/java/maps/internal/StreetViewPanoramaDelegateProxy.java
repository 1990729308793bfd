package maps.internal;

import E1.a_2;

import android.os.IBinder;

/**
 * Proxy that only binds the descriptor to the binder. It declares no calls of its own.
 */
public final class StreetViewPanoramaDelegateProxy extends a_2 implements StreetViewPanoramaDelegate {
    StreetViewPanoramaDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
    }
}
