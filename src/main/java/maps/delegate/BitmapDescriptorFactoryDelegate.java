package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import wrapper.WrappedObject;

/**
 * Creates descriptors from a resource id or a marker hue, returned as wrapped objects.
 */
public interface BitmapDescriptorFactoryDelegate extends IInterface {
    public WrappedObject fromResourceId(int resourceId) throws RemoteException;

    public WrappedObject defaultMarkerFromHue(float hue) throws RemoteException;
}
