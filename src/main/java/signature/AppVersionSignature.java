package signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import option.CacheKey;

/**
 * A not-cryptographically sound signature that is based on the currently installed
 * version of the application (generated based on a {@link
 * PackageInfo#versionCode}).
 *
 */
public final class AppVersionSignature {
  /**
   * One signature per package name, kept for the life of the process.
   */
  private static final ConcurrentMap<String, CacheKey> signatureCache =
          new ConcurrentHashMap<String, CacheKey>();

  private static PackageInfo getPackageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0 /*flags*/);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("AppVersionSignature",
              "Cannot resolve info for" + context.getPackageName(), e);
    }
    return null;
  }

  private static String getVersionName(PackageInfo packageInfo) {
    if (packageInfo != null) {
      // Uses versionCode, not versionName, so a new build with a higher code yields a new key.
      return String.valueOf(packageInfo.versionCode);
    }
    // When package info cannot be read, a random value makes the key unique to this process run.
    return UUID.randomUUID().toString();
  }

  /**
   * Returns a signature based on the application's version number.
   *
   * @param context An application context.
   */
  public static CacheKey getOrCreate(Context context) {
    String packageName = context.getPackageName();
    CacheKey result = signatureCache.get(packageName);
    if (result == null) {
      result = createSignature(context);
      // Under a race the first stored signature wins, so every caller gets the same instance.
      CacheKey alreadyCacheSignature = signatureCache.putIfAbsent(packageName, result);
      if (alreadyCacheSignature != null) {
        result = alreadyCacheSignature;
      }
    }
    return result;
  }

  private static CacheKey createSignature(Context context) {
    PackageInfo packageInfo = getPackageInfo(context);
    String versionName = getVersionName(packageInfo);
    return new ObjectKey(versionName);
  }
}
