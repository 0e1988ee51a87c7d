/*
 * Turns a raw IBinder into an IAdvertisingIdService. It returns the in-process implementation when
 * the binder has one registered under the descriptor, and otherwise wraps the binder in
 * AdvertisingIdServiceProxy.
 */
package evritix;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdServiceStub extends BaseStub
    implements IAdvertisingIdService
{

    public static IAdvertisingIdService asInterface(IBinder binder)
    {
        // A null binder gives a null service, not a proxy.
        if(binder == null)
            return null;
        IInterface iinterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if(iinterface instanceof IAdvertisingIdService)
            return (IAdvertisingIdService)iinterface;
        else
            return new AdvertisingIdServiceProxy(binder);
    }
}
