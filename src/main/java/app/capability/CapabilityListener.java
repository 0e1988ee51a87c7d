/*
 * Callback invoked with the Capability whose state has changed.
 */
package app.capability;

public interface CapabilityListener {
  void onCapabilityChanged(Capability capability);
}
