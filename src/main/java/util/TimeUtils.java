/*
 * Keeps -1 as a sentinel; other values truncate, so 1999 ms gives 1.
 */
package util;

public final class TimeUtils {
  public static int millisToSeconds(int milliseconds) {
    return milliseconds != -1 ? (milliseconds / 1000) : (-1);
  }
}
