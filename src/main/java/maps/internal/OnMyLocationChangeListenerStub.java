/*
 * Receiving side of location changes. For code 1 it converts the incoming strong binder to an
 * IObjectWrapper with IObjectWrapper.Stub.asInterface and passes it to the subclass's
 * onMyLocationChanged. Any other code returns false.
 */
package maps.internal;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class OnMyLocationChangeListenerStub extends zzb implements OnMyLocationChangeListener {
    public OnMyLocationChangeListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMyLocationChangeListener");
    }

    @Override
    protected final boolean zza(int code, Parcel in, Parcel out, int flags) {
        if (code != 1) {
            return false;
        }
        IObjectWrapper asInterface = IObjectWrapper.Stub.asInterface(in.readStrongBinder());
        zzc.zzd(in);
        onMyLocationChanged(asInterface);
        out.writeNoException();
        return true;
    }
}
