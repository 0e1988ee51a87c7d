/*
 * A HostProvider that also receives MediaItem events through onEvent.
 */
package app.controller;

import app.net.HostProvider;
import payload.MediaItem;

public interface ControllerListener extends HostProvider {
    void onEvent(MediaItem data);
}
