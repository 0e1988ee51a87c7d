/*
 * Runs a subclass-supplied queue of Tasks one after another while a TaskFragment or a loading
 * animation covers the screen and touch on the content views is off. executeWithActivity records
 * the activity, disables touch, picks a default fragment and calls startTasks. startTasks builds
 * an RxJava pipeline that blocks on each task in a single-thread executor and then handles its end
 * on the main thread, where the next queued task is pushed. When the queue drains, or on error or
 * cancellation, the fragment is removed. After its fade-out, touch is restored, running is cleared
 * and each wrapper listener gets the success flag once.
 */
package app.control;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.bottomsheet.Task;
import app.ui.bottomsheet.TaskFragment;

import com.telleria.circlehome.ui.LoadingBaseActivity;
import com.tornevan.circle.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;

import logging.Logger;

public abstract class FragmentTaskRunner {
    private static final String TAG = "se.k";
    /**
     * getFragmentTag appends the current fragment's hashCode to this base, so each fragment
     * instance gets its own tag.
     */
    private static final String FRAGMENT_TAG = TaskFragment.class.getCanonicalName();

    /**
     * Set true during subscription. Cleared by the executor-side error hook or by the post-removal
     * callback. handleBackPressed only acts while it is set.
     */
    protected boolean running;
    /**
     * Set by the main-thread onComplete (true) or onError (false), then passed to every wrapper
     * listener.
     */
    private boolean tasksSucceeded;
    /**
     * True only when an activity is known and the caller asked for a fragment; it gates creating a
     * default TaskFragment.
     */
    private boolean autoAddFragment;

    /**
     * Tasks pushed into the pipeline but not yet seen finished on the main thread. It holds at
     * most one, because the next task is queued only when the previous one is handled.
     */
    private List<Task<Object>> runningTasks;

    /**
     * One-shot: notified when a run ends and then cleared, so listeners must be added again for
     * each run.
     */
    private List<ResultCallback<Boolean>> wrapperListeners;

    /**
     * Weak, so the runner does not keep the activity alive; getActivity returns null once it has
     * been collected.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Soft, so the fragment may be cleared under memory pressure, after which getFragment reports
     * none.
     */
    private SoftReference<Fragment> fragmentRef;

    /**
     * Recreated by every startTasks call; queuePendingTasks emits into it.
     */
    private Subject<Task> taskSubject;
    /**
     * Stored by the main-thread observer's onSubscribe and disposed by destroy.
     */
    private Disposable subscription;

    public FragmentTaskRunner() {
        setActivity(null);
        setFragment(null);
        autoAddFragment = true;
        runningTasks = new ArrayList<>();
        wrapperListeners = new ArrayList<>();
    }

    /**
     * If the fragment manager already holds this fragment under getFragmentTag, addFragment
     * removes it and then adds a default fragment in its place.
     */
    public FragmentTaskRunner(Fragment prevFrag) {
        this();
        setFragment(prevFrag);
    }

    private AppCompatActivity getActivity() {
        if (activityRef == null) {
            Logger.verbose(TAG, "getActivity reference null");
            return null;
        }
        return activityRef.get();
    }

    private Fragment getFragment() {
        if (fragmentRef == null) {
            Logger.verbose(TAG, "getFragment reference null");
            return null;
        }
        return fragmentRef.get();
    }

    private String getFragmentTag() {
        Fragment frag = getFragment();
        StringBuilder fragmentTag = new StringBuilder(FRAGMENT_TAG);
        if (frag != null) {
            fragmentTag.append(frag.hashCode());
        }
        Logger.verbose(TAG, "getFragmentTag returning: " + fragmentTag);
        return fragmentTag.toString();
    }

    private List<Task<Object>> getRunningTasks() {
        return runningTasks;
    }

    /**
     * Owned by the subclass. addTask appends to it, and the runner takes tasks from its head in
     * whatever order the Queue's remove yields.
     */
    protected abstract Queue<Task<Object>> getTaskQueue();

    public boolean isRunning() {
        return running;
    }

    /**
     * Cancels queued and running tasks with interruption, then disposes the pipeline. Before any
     * run, subscription is null and only the cancel step applies.
     */
    public void destroy() {
        Logger.verbose(TAG, "destroy");
        cancelTasks();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    public void addTask(Task task) {
        getTaskQueue().add(task);
    }

    /**
     * Queued tasks are cancelled but left in the queue; only onError clears it.
     */
    public void cancelTasks() {
        Logger.verbose(TAG, "cancel");
        for (Task task : getTaskQueue()) {
            task.cancel(true);
        }
        for (Task task : getRunningTasks()) {
            task.cancel(true);
        }
    }

    public void execute() {
        // With no activity, autoAddFragment ends false, setTouchEnabled changes nothing and no
        // fragment is shown, but the tasks still run.
        executeForActivity(null);
    }

    public void executeForActivity(final AppCompatActivity activity) {
        executeWithActivity(activity, true);
    }

    public void executeWithActivity(final AppCompatActivity activity, final boolean frag) {
        // execute tasks that have already been added
        Logger.debug(TAG, "execute");
        setActivity(activity);
        // Example: executeWithActivity(null, true) gives false, so addDefaultFragment creates no
        // TaskFragment.
        autoAddFragment = getActivity() != null && frag;
        setTouchEnabled(false); // disable touch, enable in onRemovedMessage
        // The fragment must be chosen before startTasks, because the observer's onSubscribe inside
        // it calls addFragment.
        addDefaultFragment(); // if no fragment set, add TaskFragment
        startTasks();
    }

    private void startTasks() {
        // Drops entries left over from an earlier run.
        getRunningTasks().clear();

        // Throws before anything subscribes, so for an empty queue no completion path runs and no
        // listener is notified.
        if (getTaskQueue().isEmpty()) {
            Logger.debug(TAG, "executeTasks no tasks added, throwing exception");
            throw new IllegalStateException();
        }
        // The serialized subject feeds a fresh single-thread executor, so tasks run one at a time
        // off the main thread. Each task reaches the main thread only after executeTask has waited
        // for it.
        taskSubject = PublishSubject.create();
        taskSubject.toSerialized()
                .observeOn(Schedulers.from(Executors.newSingleThreadExecutor()))
                .doOnSubscribe(this::onTaskSubscribed)
                .doOnNext(FragmentTaskRunner::executeTask)
                .doOnError(this::onTaskError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Task>() {

                    // Both this and doOnSubscribe run inside the subscribe call, on the thread
                    // that called execute, before queuePendingTasks emits the first task.
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug(TAG, "mainthread onSubscribe");
                        subscription = d;
                        addFragment(); // add fragment after subscribe
                    }

                    @Override
                    public void onNext(Task t) {
                        Logger.debug(TAG, "mainthread onNext mRunningTasks: " + runningTasks);
                        // t has run (executeTask waited for it). When it ended before the previous
                        // onNext returned, it arrives within that same pass, ahead of its own
                        // finish, so its status alone would keep it running forever.
                        getRunningTasks().remove(t);
                        removeFinishedTasks();

                        // A cancelled task ends the whole run through the error path: the queue is
                        // cleared and tasksSucceeded becomes false.
                        if (t.isCancelled()) {
                            onError(new Exception("mainthread onNext task cancelled"));
                            return;
                        }
                        // Each handled task pulls in at most one more. Example with queue [A, B]:
                        // startTasks queues A; A's onNext queues B; B's onNext finds the queue and
                        // running list empty and calls onComplete.
                        queuePendingTasks();
                        if (getRunningTasks().isEmpty()) {
                            onComplete();
                        }
                    }

                    // Reached when a task's future throws (doOnError has already cleared running
                    // on the executor thread) or from the cancelled check. Pending tasks are
                    // discarded without being cancelled.
                    @Override
                    public void onError(Throwable e) {
                        Logger.debug(TAG, "mainthread onError e " + e);
                        tasksSucceeded = false;
                        getTaskQueue().clear();
                        getRunningTasks().clear();
                        handleTaskComplete();
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug(TAG, "mainthread onComplete");
                        tasksSucceeded = true;
                        handleTaskComplete();
                    }
                });
        // Emits the first task only once the subscription exists, since a PublishSubject drops
        // items emitted before anyone subscribes.
        queuePendingTasks();
    }

    private void handleTaskComplete() {
        Logger.verbose(TAG, "handleTaskComplete");
        // Completion is reported only through the removal callback, so listeners fire after the
        // fragment or loading animation is gone.
        removeFragment(this::onRemovedMessage);
    }

    public boolean handleBackPressed() {
        // returns true when running and the current fragment is a TaskFragment
        boolean backPressHandled = false;
        // Back is consumed only while a run is active and the shown fragment is a TaskFragment;
        // otherwise the caller handles it.
        if (isRunning()) {
            Fragment f = getFragment();
            if (f instanceof TaskFragment) {
                backPressHandled = true;
                ((TaskFragment) f).onBackPressed();
            }
        }
        return backPressHandled;
    }

    /**
     * Subclasses return true to use a LoadingBaseActivity's loading animation instead of a
     * fragment, both when adding and when removing.
     */
    protected boolean hasCustomTransition() {
        return false;
    }

    private void addDefaultFragment() {
        if (autoAddFragment && getFragment() == null) {
            setFragment(new TaskFragment());
        }
    }

    private void queuePendingTasks() {
        Logger.verbose(TAG, "queuePendingTasks taskq: " + getTaskQueue());

        if (!getTaskQueue().isEmpty()) {
            // Moves only the head task; the main-thread onNext for that task queues the next one.
            Task task = getTaskQueue().remove();
            taskSubject.onNext(task);
            getRunningTasks().add(task);
            Logger.debug(TAG, "queuePendingTasks added " + task.getClass().getSimpleName() + " to run queue");
        }
    }

    private void onTaskSubscribed(Disposable d) throws Exception {
        Logger.debug(TAG, "singlethread doOnSubscribe");
        running = true;
    }

    /**
     * Blocks the executor thread on the task's future. An exception from get(), such as a failed
     * or cancelled task, goes to doOnError and then to the main-thread onError.
     */
    private static void executeTask(Task t) throws Exception {
        Logger.debug(TAG, "singlethread doOnNext");
        t.execute().get();
    }

    private void onTaskError(Throwable e) throws Exception {
        Logger.debug(TAG, "singlethread doOnError e " + e);
        running = false;
    }

    /**
     * **********************************************************************************************
     * wrapper activity related methods start here
     * *********************************************************************************************
     */

    private boolean onRemovedMessage(final Message message) {
        // Runs once the fragment or animation is gone: touch comes back on, the run is marked
        // over, and listeners get the result and are then dropped.
        setTouchEnabled(true);
        running = false;
        notifyWrapperComponents();
        wrapperListeners.clear();
        return true;
    }

    private void addFragment() {
        Logger.verbose(TAG, "addFragment");
        AppCompatActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The custom-transition path shows the activity's loading state and adds no fragment.
        if (activity instanceof LoadingBaseActivity && hasCustomTransition()) {
            Logger.debug(TAG, "addFragment: instance of LoadingBaseActivity");
            LoadingBaseActivity actvty = (LoadingBaseActivity) activity;
            actvty.setLoading(true);

        } else if (getFragment() == null) {
            Logger.verbose(TAG, "addFragment null fragment, not adding");
        } else {
            //otherwise use fragment
            final FragmentManager manager = activity.getSupportFragmentManager();
            // Finds a fragment already added under this fragment's tag, for example one passed to
            // the constructor and shown by an earlier run.
            Fragment prevFrag = manager.findFragmentByTag(getFragmentTag()); //retrieve fragment from fragment manager
            try {
                activity.runOnUiThread(() -> addFragmentWhenReady(prevFrag, manager));
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "", e);
            }
        }

    }

    /**
     * If prevFrag exists, it is removed first and a new default fragment is added after its
     * fade-out. Otherwise the current fragment goes straight into the content view, committed at
     * once even after state has been saved.
     */
    private void addFragmentWhenReady(Fragment prevFrag, FragmentManager manager) {
        if (prevFrag != null) {
            // remove the previous fragment first, then add a new one
            Logger.debug(TAG, "prevFrag is already initialized, tag: " + getFragmentTag() + " state: " + prevFrag.getLifecycle().getCurrentState());
            removeFragment(message -> onFragmentRemoved(manager, message));

        } else {
            // fragment has never been used
            Logger.verbose(TAG, "prevfrag == null, adding new w/ tag: " + getFragmentTag());
            manager.beginTransaction().setCustomAnimations(R.anim.frag_fadein, R.anim.frag_fadeout)
                    .add(android.R.id.content, getFragment(), getFragmentTag())
                    .commitNowAllowingStateLoss();
        }
    }

    private boolean onFragmentRemoved(FragmentManager manager, Message message) {
        // prev fragment removed, add new fragment
        setFragment(null);
        addDefaultFragment();
        Logger.debug(TAG, "prevFrag set to null, adding new w/tag: " + getFragmentTag());

        manager.beginTransaction().setCustomAnimations(R.anim.frag_fadein, R.anim.frag_fadeout)
                .add(android.R.id.content, getFragment(), getFragmentTag())
                .commitNowAllowingStateLoss();
        // This is the Handler.Callback result; nothing shown reads it.
        return false;
    }

    /**
     * Ends by invoking the callback at once when there is no fragment, no activity or the UI post
     * throws. With the custom transition it hands the callback to hideLoadingAnimation; otherwise
     * it waits out the fade-out duration first.
     */
    private void removeFragment(Handler.Callback callback) {
        Logger.verbose(TAG, "removeFragment");
        AppCompatActivity activity = getActivity();
        if (activity instanceof LoadingBaseActivity && hasCustomTransition()) {
            Logger.debug(TAG, "removeFragment: instance of LoadingBaseActivity");
            LoadingBaseActivity activity1 = (LoadingBaseActivity) activity;
            activity1.hideLoadingAnimation(callback);
        } else if (getFragment() == null) {
            Logger.verbose(TAG, "removeFragment no fragment to remove");
            callback.handleMessage(new Message());
        } else {
            //otherwise use fragment
            if (activity == null) {
                callback.handleMessage(new Message());
                return;
            }
            FragmentManager manager = activity.getSupportFragmentManager();
            // Example: a 300 ms fade-out resource delays the callback by 300 ms, so completion
            // follows the visual removal.
            long animTime = AnimationUtils.loadAnimation(activity, R.anim.frag_fadeout).getDuration();
            try {
                activity.runOnUiThread(() -> removeFragmentDelayed(manager, callback, animTime));
            } catch (IllegalStateException e) {
                Logger.debug(TAG, "", e);
                callback.handleMessage(new Message());
            }
        }
    }

    private void removeFragmentDelayed(FragmentManager manager, Handler.Callback callback, long animTime) {
        manager.beginTransaction().setCustomAnimations(R.anim.frag_fadein, R.anim.frag_fadeout, R.anim.frag_fadein, R.anim.frag_fadeout)
                .remove(getFragment()).commitNowAllowingStateLoss();
        // Handler() binds to the current thread's looper, which is the UI thread here because
        // runOnUiThread invoked this method.
        new Handler().postDelayed(() -> invokeCallback(callback), animTime);
    }

    private static void invokeCallback(Handler.Callback callback) {
        callback.handleMessage(new Message());
    }

    /**
     * **********************************************************************************************
     * wrapper activity methods start here
     * *********************************************************************************************
     */

    public void addWrapperListener(ResultCallback<Boolean> runnable) {
        wrapperListeners.add(runnable);
    }

    private void notifyWrapperComponents() {
        // notify wrapper listeners of the result
        Logger.debug(TAG, "runWrapperComponents success: " + tasksSucceeded);
        if (wrapperListeners != null && !wrapperListeners.isEmpty()) {
            for (ResultCallback<Boolean> wrapperListener : wrapperListeners) {
                wrapperListener.onResult(tasksSucceeded);
            }
        }
    }

    private void setActivity(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private void setFragment(Fragment fragment) {
        fragmentRef = new SoftReference<>(fragment);
    }

    /**
     * Drops every running task whose isActive is false, not just the one just delivered.
     */
    private void removeFinishedTasks() {
        Iterator<Task<Object>> taskIterator = getRunningTasks().iterator();
        while (taskIterator.hasNext()) {
            Task<Object> task = taskIterator.next();
            if (!task.isActive()) {
                Logger.verbose(TAG, "removing task " + task.toString());
                taskIterator.remove();
            } else {
                Logger.verbose(TAG, "task status=" + task.getStatus().name());
            }
        }
    }

    /** Begin: Methods related to the touch enabler**/

    private boolean setTouchEnabled(boolean enabled) {
        // Returns false, leaving touch unchanged, when there is no activity or content view. The
        // actual change is posted to the UI thread.
        Logger.verbose(TAG, "setTouchEnabled enabled=" + enabled);
        AppCompatActivity activity = getActivity();
        if (activity == null) return false;
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        if (rootView == null) {
            Logger.debug(TAG, "setTouchEnabled rootView null");
            return false;
        }
        activity.runOnUiThread(() -> setTouchEnabledOnUi(rootView, enabled));
        //only permitting this class to enable/disable. no parent override
        return true;
    }

    private void setTouchEnabledOnUi(ViewGroup rootView, boolean enabled) {
        setTouchEnabledForView(rootView, enabled);
    }

    /**
     * Recurses over the whole view tree. An exception on one child is logged and skipped, so its
     * siblings are still updated.
     */
    private void setTouchEnabledForView(View v, boolean enabled) {
        v.setEnabled(enabled);

        if (!(v instanceof ViewGroup)) {
            return;
        }

        ViewGroup group = ((ViewGroup) v);
        final int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                setTouchEnabledForView(group.getChildAt(i), enabled);
            } catch (final Exception e) {
                Logger.verbose(TAG, "setTouchEnabledForView Error releasing views ", e);
            }
        }
    }

    /** End: Methods related to the touch enabler**/
}
