/*
 * Resolves an IBinder to a PolylineDelegate. It returns null for a null binder, the local object
 * when one is registered under the IPolylineDelegate descriptor, or a new proxy otherwise.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.IInterface;

public abstract class PolylineDelegateStub extends InterfaceStub implements PolylineDelegate {
    public static PolylineDelegate asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
        if (queryLocalInterface instanceof PolylineDelegate) {
            return (PolylineDelegate) queryLocalInterface;
        }
        return new PolylineDelegateProxy(iBinder);
    }

    protected PolylineDelegateStub() {
        super(null);
    }
}
