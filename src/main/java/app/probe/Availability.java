/*
 * A probe result's validity, availability and support flags, with its MediaItem.
 */
package app.probe;

import oc.MediaItem;

public interface Availability {
    boolean isValid();
    boolean isAvailable();
    boolean isSupported();
    MediaItem getInfo();
}
