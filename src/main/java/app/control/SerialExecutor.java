package app.control;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import logging.Logger;

/**
 * Serial queue of execution.
 *
 * This should guarantee the execution of a runnable ONLY after the completion
 * of the execution of the former one.
 * But this will still let AsyncTasks running on the same thread pool to be
 * run in parallel.
 */
public class SerialExecutor implements Executor {
    private final String TAG = SerialExecutor.class.getCanonicalName();

    // TODO syncronized lock may not be needed ifthe queue and non active
    // TODO ... tasks are thread-safe like the synchronized lock of the fixed worker pool.

    /* Creating multiple locks here might result in deadlocking */
    private final static Object sLock = new Object();
    private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
    private Runnable mActive;

    /**
     * Runs under the lock; an empty queue leaves mActive null, which marks this executor idle.
     */
    protected void scheduleNext() {
        long s=System.currentTimeMillis();
        Logger.v(TAG,"acquiring sLock");
        // The lock is static, so scheduling is serialized across all instances, while each
        // instance keeps its own queue.
        synchronized(sLock){
            long t1= (System.currentTimeMillis()-s);
            Logger.v(TAG,"acquired sLock "+ t1);

            mActive = mTasks.poll();
            Logger.v(TAG, "scheduleNext mActive=" + mActive);
            if (mActive != null) {
                AsyncTaskPool.THREAD_POOL_EXECUTOR.execute(mActive);
            } else {
                Logger.v(TAG, "scheduleNext mActive null");
            }
        }
    }

    /**
     * Tasks from one executor run strictly one after another, in submission order, on the shared
     * pool.
     */
    public void execute(final Runnable task1) {
        long s=System.currentTimeMillis();
        Logger.v(TAG,"acquiring sLock");
        synchronized(sLock){
            long t1=(System.currentTimeMillis()-s);
            Logger.v(TAG,"acquired sLock "+ t1);

            final Runnable task=task1;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The finally block starts the next task even when this one throws, so the
                    // queue keeps draining.
                    try {
                        task.run();
                    } finally {
                        Logger.v(TAG, "execute scheduleNext internal");
                        scheduleNext();
                    }
                }
            };
            Logger.v(TAG,"execute offering "+runnable);
            Logger.v(TAG,"mTasks size="+mTasks.size());
            boolean offerSuc=mTasks.offer(runnable);
            Logger.v(TAG, "execute offerSuccess? " + offerSuc);
            // Only a submit to an idle executor starts the chain; otherwise the running task's
            // finally picks the new one up.
            if(mActive==null){
                Logger.v(TAG,"execute scheduleNext init");
                scheduleNext();
            } else {
                Logger.v(TAG,"execute waiting for " + mActive);
            }
        }
    }
}
