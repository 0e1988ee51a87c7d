package com.telleria.circlehome.logic;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.telleria.circlehome.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import app.control.AsyncCallback;
import app.control.QueueTaskRunner;
import app.ui.bottomsheet.Task;
import profile.sync.SyncAgeCategoryTask;
import profile.sync.SyncBedtimeTask;
import profile.sync.SyncCategorySwitchesTask;
import profile.sync.SyncIndividualDevicesTask;
import profile.sync.SyncPlatformSwitchesTask;
import profile.sync.SyncProfileNameTask;
import profile.sync.SyncProfilePhotoTask;
import sync.task.SyncFlexOffTimesTask;

/**
 * Pushes the editable profile to the server. The static factories build the ordered task lists
 * for each screen that edits a profile (see ProfileSyncActivity.createSyncTasks); runSync runs
 * one such list, one task after another, behind the task fragment of the given activity and
 * reports the outcome once all have ended.
 */
public class SyncManager extends QueueTaskRunner {
    private static final String TAG = SyncManager.class.getCanonicalName();

    public SyncManager() {
        super();
    }

    /**
     * Queues the tasks and runs them for the activity. The callback gets onSuccess(true) when all
     * tasks ran, onError otherwise. Nothing is started when the list is empty.
     */
    public void runSync(AppCompatActivity activity, final AsyncCallback<Boolean> callback,
                        List<Task<Boolean>> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            AppLog.logDebug(TAG, "runSync no tasks");
            callback.onSuccess(true);
            return;
        }
        AppLog.logDebug(TAG, "runSync tasks=" + tasks.size());
        for (Task<Boolean> task : tasks) {
            addTask(task);
        }
        addWrapperListener(success -> {
            if (Boolean.TRUE.equals(success)) {
                callback.onSuccess(true);
            } else {
                callback.onError(new Exception("profile sync failed"));
            }
        });
        executeForActivity(activity);
    }

    /** Every part of a profile: name, photo, age category, filters, bedtime, time limits, devices. */
    public static List<Task<Boolean>> getProfileTasks(Context context) {
        List<Task<Boolean>> tasks = new ArrayList<>();
        tasks.add(new SyncProfileNameTask(context));
        tasks.add(new SyncProfilePhotoTask(context));
        tasks.add(new SyncAgeCategoryTask(context));
        tasks.add(new SyncCategorySwitchesTask(context));
        tasks.add(new SyncPlatformSwitchesTask(context));
        tasks.add(new SyncBedtimeTask(context));
        tasks.add(new profile.sync.SyncTimeLimitsTask(context));
        tasks.add(new SyncIndividualDevicesTask(context));
        return tasks;
    }

    /** The profile's device list only (the devices assigned to it from the cache). */
    public static List<Task<Boolean>> getCacheTasks(Context context) {
        List<Task<Boolean>> tasks = new ArrayList<>();
        tasks.add(new SyncIndividualDevicesTask(context));
        return tasks;
    }

    /** Time limits, then the time limit rewards that depend on them. */
    public static List<Task<Boolean>> getReportTasks(Context context) {
        List<Task<Boolean>> tasks = new ArrayList<>();
        tasks.add(new profile.sync.SyncTimeLimitsTask(context));
        tasks.add(new sync.task.SyncTimeLimitsTask(context));
        return tasks;
    }

    /** The rewards: extra time on time limits and flexible off times. */
    public static List<Task<Boolean>> getSessionTasks(Context context) {
        List<Task<Boolean>> tasks = new ArrayList<>();
        tasks.add(new sync.task.SyncTimeLimitsTask(context));
        tasks.add(new SyncFlexOffTimesTask(context));
        return tasks;
    }

    /** The whole profile and its rewards. */
    public static List<Task<Boolean>> getAllTasks(Context context) {
        List<Task<Boolean>> tasks = getProfileTasks(context);
        tasks.addAll(getSessionTasks(context));
        return tasks;
    }
}
