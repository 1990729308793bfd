package maps.internal;

import E1.h_2;

import android.os.Parcel;

public abstract class OnMapLoadedCallbackStub extends h_2 implements OnMapLoadedCallback {
    public OnMapLoadedCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapLoadedCallback");
    }

    @Override
    protected final boolean k(int code, Parcel in, Parcel out, int flags) {
        if (code != 1) {
            return false;
        }
        onMapLoaded();
        out.writeNoException();
        return true;
    }
}
