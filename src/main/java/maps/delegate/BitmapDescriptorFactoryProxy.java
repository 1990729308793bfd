/*
 * Client-side proxy that turns each BitmapDescriptorFactoryDelegate call into a binder
 * transaction. It writes the argument into a request parcel stamped with the interface token and
 * sends it with a fixed transaction code. It then reads the returned strong binder back as an
 * IObjectWrapper.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class BitmapDescriptorFactoryProxy extends RemoteProxyBase implements BitmapDescriptorFactoryDelegate {
    BitmapDescriptorFactoryProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    // public methods
    @Override
    public final IObjectWrapper fromResourceId(int resourceId) throws RemoteException {
        Parcel parcel = newRequestParcel();
        parcel.writeInt(resourceId);
        // Code 1 must match the number the remote side assigns to this call; transactForResult has
        // already recycled the request parcel.
        Parcel reply = transactForResult(1, parcel);
        IObjectWrapper wrappedObject = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrappedObject;
    }

    @Override
    public final IObjectWrapper defaultMarkerFromHue(float hue) throws RemoteException {
        Parcel parcel = newRequestParcel();
        parcel.writeFloat(hue);
        // Code 5 selects the hue call on the remote side, and this method owns and recycles the
        // reply.
        Parcel reply = transactForResult(5, parcel);
        IObjectWrapper wrappedObject = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrappedObject;
    }
}
