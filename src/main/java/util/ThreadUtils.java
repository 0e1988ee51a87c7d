/*
 * Compares the main looper with the caller's; threads without a looper read false.
 */
package util;

import android.os.Looper;

public final class ThreadUtils {
  public static boolean isMainThread() {
      return Looper.getMainLooper() == Looper.myLooper();
  }
}
