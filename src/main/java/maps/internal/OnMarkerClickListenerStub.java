/*
 * Receiving side of marker clicks. For code 1 it rebuilds a zzah from the incoming binder and asks
 * the subclass's onMarkerClick. The boolean answer goes into the reply. Other codes return false.
 */
package maps.internal;

import com.google.android.gms.internal.maps.zzag;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

import android.os.Parcel;

public abstract class OnMarkerClickListenerStub extends zzb implements OnMarkerClickListener {
    public OnMarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    protected final boolean zza(int code, Parcel in, Parcel out, int flags) {
        if (code != 1) {
            return false;
        }
        zzah markerDelegate = zzag.zzb(in.readStrongBinder());
        zzc.zzd(in);
        boolean onMarkerClick = onMarkerClick(markerDelegate);
        out.writeNoException();
        // The answer follows the no-exception marker as an int: 1 for true and 0 for false.
        out.writeInt(onMarkerClick ? 1 : 0);
        return true;
    }
}
