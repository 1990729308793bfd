/*
 * Receiving side of info-window click events. For transaction code 1 it rebuilds a zzah from the
 * incoming strong binder and passes it to the subclass's onInfoWindowClick. For any other code it
 * returns false, marking the transaction as unhandled.
 */
package maps.internal;

import com.google.android.gms.internal.maps.zzag;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

import android.os.Parcel;

public abstract class OnInfoWindowClickListenerStub extends zzb implements OnInfoWindowClickListener {
    public OnInfoWindowClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener");
    }

    @Override
    protected final boolean zza(int code, Parcel in, Parcel out, int flags) {
        if (code != 1) {
            return false;
        }
        zzah markerDelegate = zzag.zzb(in.readStrongBinder());
        zzc.zzd(in);
        onInfoWindowClick(markerDelegate);
        // The empty no-exception reply is written only after the listener returns, so the caller
        // waits for the listener to finish.
        out.writeNoException();
        return true;
    }
}
