/*
 * Binder interface with a single call that turns a setting on or off.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface SetEnabledDelegate extends IInterface {
    void setEnabled(boolean z) throws RemoteException;
}
