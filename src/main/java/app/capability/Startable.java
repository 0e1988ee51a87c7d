/*
 * Single-method contract for objects that can be started.
 */
package app.capability;

public interface Startable {
  void start();
}
