/*
 * Receiving side of the map-ready callback. For code 1 it turns the incoming binder into a
 * MapDelegate and passes it to the subclass's onMapReady. Any other code returns false.
 */
package maps.internal;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class OnMapReadyCallbackStub extends zzb implements OnMapReadyCallback {
    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    protected final boolean zza(int code, Parcel in, Parcel out, int flags) {
        if (code != 1) {
            return false;
        }
        MapDelegate mapDelegate;
        IBinder asBinder = in.readStrongBinder();
        // A null binder is passed on as a null delegate instead of being wrapped.
        if (asBinder == null) {
            mapDelegate = null;
        } else {
            // If the binder belongs to this process, queryLocalInterface returns the local
            // MapDelegate and it is used directly. Otherwise a MapDelegateProxy wraps the remote
            // binder.
            IInterface queryLocalInterface = asBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            if (queryLocalInterface instanceof MapDelegate) {
                mapDelegate = (MapDelegate) queryLocalInterface;
            } else {
                mapDelegate = new MapDelegateProxy(asBinder);
            }
        }
        zzc.zzd(in);
        onMapReady(mapDelegate);
        out.writeNoException();
        return true;
    }
}
