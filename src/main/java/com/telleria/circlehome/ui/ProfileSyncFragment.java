/*
 * Full-screen loading view tied to a FragmentSyncTask. The task-taking constructor links the task
 * back to this fragment. onCreateView shows a spinner and starts the task on AsyncTaskPool's
 * executor if it has not run yet. A running task is left alone, and a finished one is detached
 * through removeFragment. handleBackPress plays a short scale bounce on the spinner image.
 */
package com.telleria.circlehome.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.control.AsyncTaskPool;
import com.telleria.circlehome.logic.FragmentSyncTask;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

public class ProfileSyncFragment extends SectionFragment {
    private static final String TAG = ProfileSyncFragment.class.getCanonicalName();

    private RelativeLayout rootView = null;
    private ImageView loadingImage;
    private FragmentSyncTask syncTask;
    private float animStartScale;
    private ValueAnimator scaleAnimator;

    /**
     * The framework re-creates fragments through this constructor, so a restored instance has no
     * task and onCreateView only logs a warning.
     */
    public ProfileSyncFragment() {
    }

    @SuppressLint("ValidFragment")
    public ProfileSyncFragment(FragmentSyncTask task) {
        this();
        syncTask = task;
        if (syncTask != null) {
            syncTask.setFragment(this);
        }
    }

    public void handleBackPress() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        // Starting from the current scale lets a press during a running bounce continue from where
        // it was cancelled. Three keyframes over 240 ms with a linear interpolator: from scale 1.0
        // the image grows to 1.2 at about 120 ms and returns to 1.0 at 240 ms.
        animStartScale = loadingImage.getScaleX();
        AppLog.logDebug(TAG, "handleBackPress mAnimStartScale="+ animStartScale);
        scaleAnimator = ValueAnimator.ofFloat(animStartScale, 1.2f, 1.0f);
        scaleAnimator.setDuration(240);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                AppLog.logDebug(TAG, "onAnimationUpdate "+  scale);
                loadingImage.setScaleX(scale);
                loadingImage.setScaleY(scale);
                loadingImage.requestLayout();
            }
        });
        scaleAnimator.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (RelativeLayout) inflater.inflate(R.layout.activity_syncui, container, false);
        loadingImage = rootView.findViewById(R.id.imgUISyncLoading);
        UiHelper.startSpinner(loadingImage, false, getContext());

        if (syncTask == null) {
            AppLog.logWarning(TAG, "Fragment added with null task!");
        } else {
            AsyncTask.Status status = syncTask.getStatus();
            // An AsyncTask can execute only once, so only a PENDING task is started. When the view
            // is rebuilt while the task runs, the task is left as is.
            if (status == AsyncTask.Status.PENDING) {
                AppLog.logDebug(TAG, "Queueing task");
                syncTask.executeOnExecutor(AsyncTaskPool.THREAD_POOL_EXECUTOR);
                AppLog.logDebug(TAG, "Queued task");
            } else if (status == AsyncTask.Status.RUNNING) {
                AppLog.logDebug(TAG, "Task already running");
            } else {
                AppLog.logWarning(TAG, "Fragment added with invalid task! status=" + status);
                // A FINISHED task is detached from this fragment instead of being started.
                syncTask.removeFragment();
            }
        }
        return rootView;
    }
}
