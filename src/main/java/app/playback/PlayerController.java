/*
 * Playback control contract: enable state, media source, listener binding and start, plus
 * HostProvider.
 */
package app.playback;

import media.MediaItem;
import app.net.HostProvider;

public interface PlayerController extends HostProvider {
    void setEnabled(boolean enabled);
    void setSource(MediaItem item);
    void setListener(MediaItem item);
    void start();
}
