package credentials;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server-side base; attachInterface lets queryLocalInterface return this object to in-process
 * callers.
 */
public class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    protected boolean dispatchTransaction(int i, Parcel p1, Parcel p2, int i2) {
        throw null;
    }

    @Override
    public final boolean onTransact(int i1, Parcel p1, Parcel p2, int i2) throws RemoteException {
        // codes above the last user transaction are handled by Binder itself
        if (i1 > 0xffffff) {
            if (super.onTransact(i1, p1, p2, i2))
                return true;
        } else {
            // User transaction codes must carry the matching interface token; enforceInterface
            // throws SecurityException otherwise.
            p1.enforceInterface(getInterfaceDescriptor());
        }
        // System codes that Binder did not handle also reach dispatchTransaction.
        return dispatchTransaction(i1, p1, p2, i2);
    }
}
