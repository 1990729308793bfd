/*
 * Receiving side of map click events. Transaction code 1 carries a LatLng, which is handed to the
 * subclass's onMapClick. Any other code returns false, marking the transaction as unhandled.
 */
package maps.internal;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

public abstract class OnMapClickListenerStub extends zzb implements OnMapClickListener {
    public OnMapClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapClickListener");
    }

    @Override
    protected final boolean zza(int code, Parcel in, Parcel out, int flags) {
        if (code != 1) {
            return false;
        }
        // The LatLng is rebuilt from the parcel using its CREATOR, which zzc.zza receives.
        LatLng latLng = (LatLng) zzc.zza(in, LatLng.CREATOR);
        zzc.zzd(in);
        onMapClick(latLng);
        out.writeNoException();
        return true;
    }
}
