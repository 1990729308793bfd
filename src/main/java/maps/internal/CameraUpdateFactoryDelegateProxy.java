/*
 * Client side of the camera update factory. Each method writes its arguments into a fresh request
 * parcel and sends it through zzJ with a fixed transaction code. It then reads the strong binder
 * from the reply and turns it into an IObjectWrapper. The wrapper is read before the reply parcel
 * is recycled, because a recycled parcel must not be read.
 */
package maps.internal;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class CameraUpdateFactoryDelegateProxy extends zza implements CameraUpdateFactoryDelegate {
    CameraUpdateFactoryDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) throws RemoteException {
        Parcel newRequestParcel = zza();
        // Parcels are read in the order they were written, so the location must come before the
        // zoom float to match the receiving side.
        zzc.zze(newRequestParcel, latLng);
        newRequestParcel.writeFloat(zoom);
        // Transaction code 9 identifies this call; the other two methods use 7 and 10, so the
        // three codes must stay distinct.
        Parcel transactForResult = zzJ(9, newRequestParcel);
        IObjectWrapper asInterface = IObjectWrapper.Stub.asInterface(transactForResult.readStrongBinder());
        // The binder has already been read out, so the reply can be recycled before the wrapper is
        // returned.
        transactForResult.recycle();
        return asInterface;
    }

    @Override
    public final IObjectWrapper newCameraPosition(CameraPosition cameraPosition) throws RemoteException {
        Parcel newRequestParcel = zza();
        zzc.zze(newRequestParcel, cameraPosition);
        Parcel transactForResult = zzJ(7, newRequestParcel);
        IObjectWrapper asInterface = IObjectWrapper.Stub.asInterface(transactForResult.readStrongBinder());
        transactForResult.recycle();
        return asInterface;
    }

    @Override
    public final IObjectWrapper newLatLngBounds(LatLngBounds latLngBounds, int padding) throws RemoteException {
        Parcel newRequestParcel = zza();
        zzc.zze(newRequestParcel, latLngBounds);
        // The int is written after the bounds, matching the order in which the receiver reads
        // them.
        newRequestParcel.writeInt(padding);
        Parcel transactForResult = zzJ(10, newRequestParcel);
        IObjectWrapper asInterface = IObjectWrapper.Stub.asInterface(transactForResult.readStrongBinder());
        transactForResult.recycle();
        return asInterface;
    }
}
