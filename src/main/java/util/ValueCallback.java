/*
 * Callback taking two values and returning nothing.
 */
package util;

public interface ValueCallback<T, U> {
  void accept(T value1, U value2);
}
