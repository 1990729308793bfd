/*
 * Receiving side of the map-loaded notification. Code 1 carries no arguments, calls onMapLoaded
 * and then writes a no-exception reply. Other codes return false.
 */
package maps.internal;

import com.google.android.gms.internal.maps.zzb;

import android.os.Parcel;

public abstract class OnMapLoadedCallbackStub extends zzb implements OnMapLoadedCallback {
    public OnMapLoadedCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapLoadedCallback");
    }

    @Override
    protected final boolean zza(int code, Parcel in, Parcel out, int flags) {
        if (code != 1) {
            return false;
        }
        onMapLoaded();
        out.writeNoException();
        return true;
    }
}
