/*
 * Catching NoClassDefFoundError lets the call work without Kotlin on the classpath; it then
 * returns null, which callers must handle.
 */
package app.useragent;

/**
 * Provides access to the Kotlin version, or null when Kotlin is not on the classpath.
 */
public final class KotlinVersionInfo {

  public static String getKotlinVersion() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      // Kotlin isn't present
      return null;
    }
  }
}
