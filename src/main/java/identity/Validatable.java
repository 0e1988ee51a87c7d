package identity;

import media.MediaItem;

/**
 * Interface for items that can be validated.
 */
public interface Validatable {
    /**
     * Get media item value.
     */
    MediaItem getValue();

    /**
     * Determine whether item is valid.
     *
     * @return {@code true} if item is valid; {@code false} otherwise.
     */
    boolean isValid();
}
