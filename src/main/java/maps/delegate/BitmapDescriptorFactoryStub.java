/*
 * Converts a raw IBinder into a BitmapDescriptorFactoryDelegate. It prefers an in-process
 * implementation and otherwise wraps the binder in a proxy that marshals each call.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BitmapDescriptorFactoryStub extends InterfaceStub implements BitmapDescriptorFactoryDelegate {
    public static BitmapDescriptorFactoryDelegate asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        // A local object registered under the same descriptor is returned directly, so no parcel
        // marshalling happens for in-process calls.
        if (queryLocalInterface instanceof BitmapDescriptorFactoryDelegate) {
            return (BitmapDescriptorFactoryDelegate) queryLocalInterface;
        }
        return new BitmapDescriptorFactoryProxy(iBinder);
    }

    protected BitmapDescriptorFactoryStub() {
        super(null);
    }
}
