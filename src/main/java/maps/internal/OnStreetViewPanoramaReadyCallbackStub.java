/*
 * Receiving side of the panorama-ready callback. For transaction code 1 it resolves the incoming
 * binder to a StreetViewPanoramaDelegate and passes it to the subclass's
 * onStreetViewPanoramaReady. Any other code returns false.
 */
package maps.internal;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class OnStreetViewPanoramaReadyCallbackStub extends zzb implements OnStreetViewPanoramaReadyCallback {
    public OnStreetViewPanoramaReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaReadyCallback");
    }

    @Override
    protected final boolean zza(int code, Parcel in, Parcel out, int flags) {
        if (code != 1) {
            return false;
        }
        StreetViewPanoramaDelegate streetViewPanoramaDelegate;
        IBinder asBinder = in.readStrongBinder();
        // A null binder becomes a null delegate, so the callback must handle null.
        if (asBinder == null) {
            streetViewPanoramaDelegate = null;
        } else {
            // If the binder is local to this process, the existing StreetViewPanoramaDelegate is
            // reused as is.
            IInterface queryLocalInterface = asBinder.queryLocalInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            if (queryLocalInterface instanceof StreetViewPanoramaDelegate) {
                streetViewPanoramaDelegate = (StreetViewPanoramaDelegate) queryLocalInterface;
            } else {
                // A binder from another process is wrapped in StreetViewPanoramaDelegateProxy so
                // that calls go through it.
                streetViewPanoramaDelegate = new StreetViewPanoramaDelegateProxy(asBinder);
            }
        }
        zzc.zzd(in);
        onStreetViewPanoramaReady(streetViewPanoramaDelegate);
        out.writeNoException();
        return true;
    }
}
