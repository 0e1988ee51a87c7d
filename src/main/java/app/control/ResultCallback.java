package app.control;

/**
 * Interface to define what happens when a result becomes available
 */
public interface ResultCallback<T> {
    /**
     * Called when the result is ready or when a previously available result changes
     * @param result the new result for this callback
     */
    void onResult(T result);
}
