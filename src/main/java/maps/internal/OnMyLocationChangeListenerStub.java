package maps.internal;

import E1.h_2;
import E1.i_2;

import android.os.Parcel;

import x1.b_2;

public abstract class OnMyLocationChangeListenerStub extends h_2 implements OnMyLocationChangeListener {
    public OnMyLocationChangeListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMyLocationChangeListener");
    }

    @Override
    protected final boolean k(int code, Parcel in, Parcel out, int flags) {
        if (code != 1) {
            return false;
        }
        b_2 asInterface = b_2.a_2.r(in.readStrongBinder());
        i_2.b(in);
        onMyLocationChanged(asInterface);
        out.writeNoException();
        return true;
    }
}
