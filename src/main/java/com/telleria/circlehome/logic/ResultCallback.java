package com.telleria.circlehome.logic;

/**
 * Helper class for passing results between callbacks for asynchronous calls.
 *
 */
public abstract class ResultCallback {
    /**
     * An untyped slot for carrying a value between callbacks. It is null until setData is called.
     */
    protected Object data = null;

    /**
     * Replaces any earlier value. Callers cast on getData, so the stored type must be agreed on by
     * both sides.
     */
    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * Method to be called upon completion of asynchronous calls
     * @param message Success indication
     */
    public abstract void onSuccess(String message);

    /**
     * Method to be called upon error of asynchronous calls
     * @param error Error message
     */
    public abstract void onFailure(String error);

    /**
     * Method that can be called to report a message together with an integer value
     * @param progress Integer value to return to caller
     * @param message String to return to caller
     */
    public void onProgress(String message, int progress) {
        // do nothing unless overridden
    }
}
