/*
 * Proxy implementation of MarkerDelegate that marshals each call into a binder transaction through
 * RemoteProxyBase. Calls without a result use transactVoid, which recycles both parcels. Calls
 * with a result use transactForResult, read the value and then recycle the reply themselves. Each
 * method uses a fixed transaction code that must agree with the remote side's numbering, and the
 * codes do not follow declaration order.
 */
package maps.delegate;

import com.google.android.gms.internal.maps.zzc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public final class MarkerDelegateProxy extends RemoteProxyBase implements MarkerDelegate {
    MarkerDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    // public methods
    @Override
    public final void remove() throws RemoteException {
        Parcel parcel = newRequestParcel();
        // Only the interface token is sent, and code 1 removes the marker remotely.
        transactVoid(1, parcel);
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel parcel = newRequestParcel();
        Parcel reply = transactForResult(2, parcel);
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final int getHashCode() throws RemoteException {
        Parcel parcel = newRequestParcel();
        // Code 17 returns the remote-side hash as a plain int.
        Parcel reply = transactForResult(17, parcel);
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final void setTitle(String title) throws RemoteException {
        Parcel parcel = newRequestParcel();
        parcel.writeString(title);
        transactVoid(5, parcel);
    }

    @Override
    public final boolean isSameMarker(MarkerDelegate marker) throws RemoteException {
        Parcel parcel = newRequestParcel();
        // The other marker is written with zzc.zzg and the boolean answer is read back with
        // zzc.zzh, so both sides must use the same encoding.
        zzc.zzg(parcel, marker);
        Parcel reply = transactForResult(16, parcel);
        boolean same = zzc.zzh(reply);
        reply.recycle();
        return same;
    }

    @Override
    public final void setPosition(LatLng position) throws RemoteException {
        Parcel parcel = newRequestParcel();
        zzc.zze(parcel, position);
        transactVoid(3, parcel);
    }

    @Override
    public final String getTitle() throws RemoteException {
        Parcel parcel = newRequestParcel();
        Parcel reply = transactForResult(6, parcel);
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final void showInfoWindow() throws RemoteException {
        Parcel parcel = newRequestParcel();
        transactVoid(11, parcel);
    }

    @Override
    public final LatLng getPosition() throws RemoteException {
        Parcel parcel = newRequestParcel();
        Parcel reply = transactForResult(4, parcel);
        // The LatLng is rebuilt from the reply with its CREATOR through zzc.zza, and the cast
        // relies on that helper returning a LatLng.
        LatLng latLng = (LatLng) zzc.zza(reply, LatLng.CREATOR);
        reply.recycle();
        return latLng;
    }

    @Override
    public final void hideInfoWindow() throws RemoteException {
        Parcel parcel = newRequestParcel();
        transactVoid(12, parcel);
    }
}
