package com.telleria.circlehome.logic;

import app.ui.bottomsheet.Task;

/**
 * Waits the given time on a background thread, then finishes with true; a subclass does its work
 * in onPostExecute. Cancelling the task while it waits ends the wait early with false, and
 * onPostExecute is not called.
 */
public class WaitTask extends Task<Boolean> {

    private final long delayMs;

    public WaitTask(long delayMs) {
        this.delayMs = delayMs;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }
}
