/*
 * Shared plumbing for binder proxies. It holds the remote binder and its interface descriptor,
 * builds request parcels stamped with that descriptor, and sends them synchronously. Callers must
 * get the request from newRequestParcel and must not touch it after sending, because both transact
 * helpers recycle it.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxyBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Returns the reply positioned after the exception header; the caller owns it and must recycle
     * it.
     */
    protected final Parcel transactForResult(int transactionCode, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(transactionCode, data, reply, 0);
            // readException rethrows any exception the remote side wrote, so on failure the reply
            // is recycled before the exception propagates.
            reply.readException();
        } catch (RuntimeException ex) {
            reply.recycle();
            throw ex;
        } finally {
            data.recycle();
        }
        return reply;
    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * For calls without a result, both parcels are recycled here whether or not the call succeeds.
     */
    protected final void transactVoid(int transactionCode, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(transactionCode, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
