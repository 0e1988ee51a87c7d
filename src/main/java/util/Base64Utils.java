/*
 * Null-tolerant wrappers over android.util.Base64 using the URL-safe alphabet ('-' and '_')
 * without line breaks; decoding malformed text throws IllegalArgumentException.
 */
package util;

import android.util.Base64;

/**
 * URL-safe Base64 encoding helpers.
 *
 */

public final class Base64Utils {
  public static byte[] decodeBase64(String data) {
    return data != null ? Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP) : null;
  }

  public static String encodeBase64Url(byte[] bytes) {
    return bytes != null ? Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP) : null;
  }

  /**
   * Also drops trailing '=', so one byte encodes to 2 characters instead of 4.
   */
  public static String encodeBase64UrlNoPadding(byte[] bytes) {
    return bytes != null ? Base64.encodeToString(bytes,
            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) : null;
  }
}
