/*
 * Declares three remote polyline operations: reading an int property, comparing with another
 * polyline delegate, and removal.
 */
package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

public interface PolylineDelegate extends IInterface {
    public int getIntProperty() throws RemoteException;

    public boolean isSamePolyline(PolylineDelegate polyline) throws RemoteException;

    public void remove() throws RemoteException;
}
