/*
 * Contract exposing validity, support and availability flags plus a MediaItem descriptor.
 */
package app.capability;

import media.MediaItem;

public interface Capability {
  boolean isValid();

  boolean isSupported();

  boolean isAvailable();

  MediaItem getDescriptor();
}
