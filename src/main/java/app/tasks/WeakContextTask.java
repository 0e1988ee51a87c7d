package app.tasks;

import android.content.Context;

import app.ui.bottomsheet.Task;

import java.lang.ref.WeakReference;

/**
 * Boolean task that holds its Context weakly, so a queued or running task does not keep an
 * Activity alive. getContext returns null once the Context has been collected.
 */
public abstract class WeakContextTask extends Task<Boolean> {

    private final WeakReference<Context> contextRef;

    protected String errorMessage;
    protected int resultCode;

    public WeakContextTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    protected Context getContext() {
        return contextRef.get();
    }

    protected void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    protected void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
