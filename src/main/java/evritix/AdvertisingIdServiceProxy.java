/*
 * Client side of the advertising-ID binder interface. Each call starts a request holding the
 * interface token, sends it with a fixed transaction code through BaseProxy.transactAndReadReply,
 * reads one value from the reply and then recycles the reply.
 */
package evritix;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends BaseProxy implements IAdvertisingIdService {
  /**
   * Built by AdvertisingIdServiceStub.asInterface when the binder has no local implementation.
   */
  AdvertisingIdServiceProxy(IBinder delegate) {
    super(delegate, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
  }

  /**
   * Uses transaction code 2. The flag is written and the answer is read through ParcelHelper.
   */
  public final boolean setOptOutEnabled(boolean z) throws RemoteException {
    Parcel obtainRequestParcel = obtainRequestParcel();
    ParcelHelper.writeBoolean(obtainRequestParcel, z);
    Parcel transactAndReadReply = transactAndReadReply(2, obtainRequestParcel);
    boolean result = ParcelHelper.readBoolean(transactAndReadReply);
    transactAndReadReply.recycle();
    return result;
  }

  /**
   * Uses transaction code 1 and sends no arguments besides the token. Parcel.readString can return
   * null.
   */
  public final String getId() throws RemoteException {
    Parcel transactAndReadReply = transactAndReadReply(1, obtainRequestParcel());
    String readString = transactAndReadReply.readString();
    transactAndReadReply.recycle();
    return readString;
  }
}
