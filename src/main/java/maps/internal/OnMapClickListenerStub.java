package maps.internal;

import E1.h_2;
import E1.i_2;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

public abstract class OnMapClickListenerStub extends h_2 implements OnMapClickListener {
    public OnMapClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapClickListener");
    }

    @Override
    protected final boolean k(int code, Parcel in, Parcel out, int flags) {
        if (code != 1) {
            return false;
        }
        LatLng latLng = (LatLng) i_2.a(in, LatLng.CREATOR);
        i_2.b(in);
        onMapClick(latLng);
        out.writeNoException();
        return true;
    }
}
