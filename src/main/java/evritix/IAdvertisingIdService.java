/*
 * Binder contract with two calls: read the advertising ID and set the opt-out flag.
 */
package evritix;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAdvertisingIdService extends IInterface {

    public abstract boolean setOptOutEnabled(boolean z)
        throws RemoteException;

    public abstract String getId()
        throws RemoteException;
}
