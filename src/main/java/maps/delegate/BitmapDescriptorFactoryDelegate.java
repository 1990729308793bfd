/*
 * Declares two remote calls, one taking an int resource id and one a float hue, each returning an
 * IObjectWrapper and able to throw RemoteException.
 */
package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
    public IObjectWrapper fromResourceId(int resourceId) throws RemoteException;

    public IObjectWrapper defaultMarkerFromHue(float hue) throws RemoteException;
}
