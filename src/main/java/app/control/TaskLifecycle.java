/*
 * Callbacks for the start, stop, cancel and finish stages of a task.
 */
package app.control;

public interface TaskLifecycle {
    void onStart();
    void onStop();
    void onCancel();
    void onFinish();
}
