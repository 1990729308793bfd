package maps.internal;

import E1.a_2;
import E1.i_2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import x1.b_2;

/**
 * Client proxy for camera-update calls. Each method writes its arguments, sends a fixed
 * transaction code, and reads back one binder.
 */
public final class CameraUpdateFactoryDelegateProxy extends a_2 implements CameraUpdateFactoryDelegate {
    CameraUpdateFactoryDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final b_2 newLatLngZoom(LatLng latLng, float zoom) throws RemoteException {
        // The argument order (position, then zoom) and code 9 must match what the remote side
        // reads.
        Parcel newRequestParcel = r();
        i_2.c(newRequestParcel, latLng);
        newRequestParcel.writeFloat(zoom);
        // The reply parcel is recycled only after its binder has been read. Reading after recycle
        // would be invalid.
        Parcel transactForResult = k(9, newRequestParcel);
        b_2 asInterface = b_2.a_2.r(transactForResult.readStrongBinder());
        transactForResult.recycle();
        return asInterface;
    }

    @Override
    public final b_2 newCameraPosition(CameraPosition cameraPosition) throws RemoteException {
        Parcel newRequestParcel = r();
        i_2.c(newRequestParcel, cameraPosition);
        // Code 7 must match the remote numbering for this method.
        Parcel transactForResult = k(7, newRequestParcel);
        b_2 asInterface = b_2.a_2.r(transactForResult.readStrongBinder());
        transactForResult.recycle();
        return asInterface;
    }

    @Override
    public final b_2 newLatLngBounds(LatLngBounds latLngBounds, int padding) throws RemoteException {
        Parcel newRequestParcel = r();
        i_2.c(newRequestParcel, latLngBounds);
        // The padding goes after the bounds. Code 10 must match the remote numbering.
        newRequestParcel.writeInt(padding);
        Parcel transactForResult = k(10, newRequestParcel);
        b_2 asInterface = b_2.a_2.r(transactForResult.readStrongBinder());
        transactForResult.recycle();
        return asInterface;
    }
}
