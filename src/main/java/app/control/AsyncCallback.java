package app.control;

/**
 * Callback for the outcome of an asynchronous operation.
 */
public abstract class AsyncCallback<T> {

    public abstract void onSuccess(T result);

    /**
     * Receives the failure in place of a call to onSuccess.
     */
    public abstract void onError(Throwable exception);
}
