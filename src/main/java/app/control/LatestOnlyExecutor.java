/*
 * Runs submitted tasks one after another on the shared pool, holding at most one waiting task that
 * each newer submission overwrites. Each task is wrapped so that, when it ends or throws, the
 * wrapper starts whatever is pending.
 */
package app.control;

import java.util.concurrent.Executor;

import logging.Logger;

/**
 * Runs one task at a time; a task submitted while another runs replaces any
 * task still waiting.
 */
public class LatestOnlyExecutor implements Executor {
    private final String TAG = LatestOnlyExecutor.class.getCanonicalName();

    /* Creating multiple locks here might result in deadlocking */
    private final Object lock = new Object();
    private Runnable pending;
    private Runnable active;

    protected void scheduleNext() {
        // Java monitors are reentrant, so execute can call this while it already holds the lock,
        // and a finishing wrapper calls it from a pool thread.
        synchronized(lock){
            active=pending;
            pending=null;
            Logger.d(TAG, "scheduleNext mActive=" + active);
            if (active!=null) {
                AsyncTaskPool.THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    public void execute(final Runnable task1) {
        synchronized(lock){
            final Runnable task=task1;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        Logger.d(TAG, "execute scheduleNext internal");
                        scheduleNext();
                    }
                }
            };
            Logger.d(TAG,"execute offering "+runnable);
            Logger.d(TAG,"mPending="+pending);
            // With A running, submitting B and then C leaves only C pending; when A ends, C runs
            // and B never does.
            pending=runnable;
            if(active==null){
                scheduleNext();
            } else {
                Logger.d(TAG,"execute waiting for " + active);
            }

        }
    }
}
