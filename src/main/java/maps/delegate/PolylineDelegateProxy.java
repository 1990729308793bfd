/*
 * Proxy for PolylineDelegate that sends each call as a binder transaction through RemoteProxyBase.
 * It uses code 16 for the int property, 15 for comparison and 1 for removal.
 */
package maps.delegate;

import com.google.android.gms.internal.maps.zzc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class PolylineDelegateProxy extends RemoteProxyBase implements PolylineDelegate {
    PolylineDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }

    // public methods
    @Override
    public final int getIntProperty() throws RemoteException {
        Parcel parcel = newRequestParcel();
        Parcel reply = transactForResult(16, parcel);
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final boolean isSamePolyline(PolylineDelegate polyline) throws RemoteException {
        Parcel parcel = newRequestParcel();
        // The other polyline is encoded with zzc.zzg and the reply is decoded with zzc.zzh, as in
        // the marker proxy; the reply is then recycled here.
        zzc.zzg(parcel, polyline);
        Parcel reply = transactForResult(15, parcel);
        boolean same = zzc.zzh(reply);
        reply.recycle();
        return same;
    }

    @Override
    public final void remove() throws RemoteException {
        Parcel parcel = newRequestParcel();
        transactVoid(1, parcel);
    }
}
