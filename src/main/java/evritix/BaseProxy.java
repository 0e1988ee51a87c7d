/*
 * Shared binder plumbing. obtainRequestParcel starts a request with the interface token, and
 * transactAndReadReply sends that request and returns the reply after rethrowing any exception the
 * remote side wrote into it.
 */
package evritix;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  protected final Parcel obtainRequestParcel() {
    Parcel obtain = Parcel.obtain();
    // The token must come first so that the receiving stub can check which interface is being
    // called.
    obtain.writeInterfaceToken(descriptor);
    return obtain;
  }

  /**
   * The finally block recycles parameters on every path, so callers must not use that parcel
   * afterwards. The returned reply belongs to the caller, who must recycle it.
   */
  protected final Parcel transactAndReadReply(int transactionCode, Parcel parameters)
      throws RemoteException {
    Parcel obtain = Parcel.obtain();
    try {
      this.binder.transact(transactionCode, parameters, obtain, 0);
      obtain.readException();
      return obtain;
    } catch (RuntimeException runtimeException) {
      obtain.recycle();
      throw runtimeException;
    } finally {
      parameters.recycle();
    }
  }

  protected BaseProxy(IBinder binder, String str) {
    this.binder = binder;
    this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
  }

  public final IBinder asBinder() {
    return this.binder;
  }
}
