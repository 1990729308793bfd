/*
 * Base for in-process binder services. It registers itself as the local interface, checks the
 * interface token on ordinary incoming calls, and hands each transaction to the subclass's
 * dispatchTransaction.
 */
package maps.delegate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceStub extends Binder implements IInterface {
    protected InterfaceStub(String name) {
        this.attachInterface(this, name);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the user range go to Binder's own handling first
        if (transactionCode > 16777215) {
            // When Binder's own handler claims the code, dispatch is skipped; otherwise the code
            // still reaches dispatchTransaction, but without a token check.
            if (super.onTransact(transactionCode, data, reply, flags)) {
                return true;
            }
        } else {
            // enforceInterface throws SecurityException when the caller's token does not match
            // this binder's descriptor.
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        return this.dispatchTransaction(transactionCode, data, reply, flags);
    }

    protected abstract boolean dispatchTransaction(int transactionCode, Parcel data, Parcel reply, int flags);
}
