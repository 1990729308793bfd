package maps.internal;

import E1.c_2;
import E1.d_2;
import E1.h_2;
import E1.i_2;

import android.os.Parcel;

public abstract class OnInfoWindowClickListenerStub extends h_2 implements OnInfoWindowClickListener {
    public OnInfoWindowClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener");
    }

    @Override
    protected final boolean k(int code, Parcel in, Parcel out, int flags) {
        if (code != 1) {
            return false;
        }
        d_2 markerDelegate = c_2.r(in.readStrongBinder());
        i_2.b(in);
        onInfoWindowClick(markerDelegate);
        out.writeNoException();
        return true;
    }
}
