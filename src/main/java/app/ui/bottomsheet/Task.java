package app.ui.bottomsheet;

import android.os.AsyncTask;

import app.control.ResultCallback;

import java.util.concurrent.Executor;

/**
 * Background task run by the task runners (FragmentTaskRunner, QueueTaskRunner) or on its own.
 * Subclasses implement doInBackground(Void...) and return the result. Work that reports through a
 * callback calls markSuccess or markFailure from it; awaitResult blocks the background thread
 * until one of them has been called, or the task is cancelled.
 * The callback set with setCallback gets the value doInBackground returned, on the main thread,
 * once the task has finished without being cancelled.
 * execute() runs the task on the executor given to setExecutor, by default AsyncTask's serial one;
 * the runners call it, so a task can be given its executor before it is queued.
 */
public abstract class Task<T> extends AsyncTask<Void, Void, T> {

    /**
     * How often awaitResult looks at callbackReceived again, so a subclass that sets the field
     * directly is also seen.
     */
    private static final long AWAIT_POLL_MS = 100;

    private final Object lock = new Object();

    protected T result;
    protected boolean success;
    protected volatile boolean callbackReceived;

    private ResultCallback<T> callback;
    private Executor executor = AsyncTask.SERIAL_EXECUTOR;

    public void setCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public final AsyncTask<Void, Void, T> execute() {
        return executeOnExecutor(executor);
    }

    protected void markSuccess() {
        signal(true);
    }

    protected void markFailure() {
        signal(false);
    }

    private void signal(boolean succeeded) {
        synchronized (lock) {
            success = succeeded;
            callbackReceived = true;
            lock.notifyAll();
        }
    }

    /**
     * Blocks until markSuccess or markFailure has been called. Returns early when the task is
     * cancelled or the waiting thread is interrupted (cancel(true) interrupts it).
     */
    protected void awaitResult() {
        synchronized (lock) {
            while (!callbackReceived && !isCancelled()) {
                try {
                    lock.wait(AWAIT_POLL_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * True until the task has finished, that is while it is pending or running.
     */
    public boolean isActive() {
        return getStatus() != Status.FINISHED;
    }

    @Override
    protected void onPostExecute(T r) {
        result = r;
        if (callback != null) {
            callback.onResult(r);
        }
    }
}
