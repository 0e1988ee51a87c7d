/*
 * Activity that creates a new profile on the shared editable CircleProfile. It resets that profile
 * on create and on each new intent, and lets the user pick a photo through PhotoOptionsActivity
 * and enter a name. The Next button and the keyboard both go through onNameEditorAction. When the
 * name passes validation and the uniqueness check and the action is Done, the name is set on the
 * profile and startProfileSync runs the list from createSyncTasks. That list holds AddUserTask
 * first, followed by the SyncManager profile tasks. The AddUserTask result goes to
 * handleAddUserResult. finishSync then opens the setup wizard for the first profile or the filter
 * feature otherwise. Back discards the profile unless a task is still running.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AppEventLogger;
import app.control.QueueTaskRunner;
import app.ui.bottomsheet.Task;
import com.telleria.circlehome.logic.SyncManager;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.Profile;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.FeatureHelper;
import com.telleria.circlehome.utils.SelfManageUtils;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import java.util.ArrayList;
import java.util.List;

import profile.sync.AddUserTask;

/**
 * @purpose Activity to add a profile
 */
public class AddProfileActivity extends EditProfileActivity {
    /**
     * The instance hash modulo 10000 tells log lines from different instances apart; a hash of
     * 123456789 gives the suffix 6789.
     */
    private final String logTag = AddProfileActivity.class.getCanonicalName() + " " + hashCode()%10000;

    private ImageView photoView;
    private TextView photoLabel;
    private EditText nameField;
    private boolean onboardingFlag;
    /**
     * Read from the intent on every onResume and handed to SelfManageUtils in finishSync.
     */
    private boolean selfManageFlow = false;

    /** Tracks running tasks */
    private QueueTaskRunner taskTracker;

    /**
     * One Toast, created lazily, is shared by every error message in this activity and retexted
     * before each show.
     */
    private Toast toast2;

    /** Submits the name field as if Done was pressed */
    private void onSaveClick(final View v) {
        // Sends the Next button through the editor action listener, so the button and the keyboard
        // share the same validation and sync start.
        nameField.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * The activity is left open so the user can retry with the same editable profile.
     */
    private void onAddUserFailed() {
        AppLog.logWarning(logTag,  "sync failed, staying in activity");

        // Log exception for tracking
        CircleUtils.reportCrash(new Exception("Failed to add user"));

        if (toast2 == null) {
            toast2 = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        toast2.setText(R.string.cantconnecttocircle);
        toast2.show();
    }

    private void onAddUserSucceeded() {
        CircleUtils.notifyCacheUpdated(this);
        List<CircleProfile> cachedProfiles = CacheMediator.getInstance().getCachedProfiles();
        for (CircleProfile p : cachedProfiles) {
            AppLog.logDebug(logTag, "AddUser now profile "+p+" bmp: "+p.getPhotoBitmap());
        }

        // Update in-memory representation of current profile
        final CircleProfile currentUser = CircleProfile.getEditableInstance(getApplicationContext());
        // After the add succeeds, the editable instance becomes the saved current profile.
        Profile.saveCurrentProfile(getApplication(), currentUser);
    }

    /**
     * Runs in onCreate and onNewIntent and uses photoView, photoLabel and nameField, so those
     * views must be looked up first.
     */
    private void resetForm() {
        // Reset our editable instance of the profile and clear out any cached photos
        CircleProfile updatedProfile = CircleProfile.resetEditableInstance(getApplicationContext());
        // Drops any photo cached for the freshly reset profile, so an earlier attempt's photo is
        // not shown.
        CacheMediator.getInstance().clearCachedPhotoForProfile(updatedProfile);

        // Restore default photo and label
        photoView.setImageDrawable(null);
        photoView.setBackgroundResource(R.drawable.homeavatarbg_unpaused);
        photoLabel.setVisibility(View.VISIBLE);
        photoLabel.setText(R.string.addphoto);

        // Clear the name hint
        nameField.setText(R.string.empty);
    }

    /** Create new sync task for saving user profile */
    private Task<Boolean> createAddUserTask() {
        final Context ctx = getApplicationContext();
        // The editable profile is captured when the task is built, so onNameEditorAction sets the
        // name before startProfileSync builds the tasks.
        final CircleProfile userProfile = CircleProfile.getEditableInstance(ctx);
        final Task<Boolean> task = new AddUserTask(ctx, userProfile);
        // handleAddUserResult receives the outcome of this task only, not of the later profile
        // tasks.
        task.setCallback(this::handleAddUserResult);
        return task;
    }

    /**
     * Called from every onResume, so the listeners are reattached each time the activity returns
     * to the foreground.
     */
    private void bindListeners() {
        final Context context = getApplicationContext();

        // Launch another activity to set photo options
        photoView.setOnClickListener(v -> {
            openPhotoOptions(context, v);
        });

        // Enable the name field
        nameField.setEnabled(true);

        // Clear hint text on tap
        nameField.setOnClickListener(v -> {
            clearPlaceholderName(v);
        });

        // Name field input
        nameField.setOnEditorActionListener((v, actionId, keyEvent) -> {
            return onNameEditorAction(context, v, actionId, keyEvent);
        });
    }

    private void handleAddUserResult(Boolean success) {
        AppLog.logDebug(logTag,  "addUser handleResult success? "+success);
        if (success) {
            onAddUserSucceeded();
        } else {
            onAddUserFailed();
        }
    }

    private void openPhotoOptions(Context context, View v) {
        Intent i = new Intent();
        i.setClass(AddProfileActivity.this, PhotoOptionsActivity.class);
        i.putExtra("com.telleria.circlehome.EXTRA_COLOR", getColor(R.color.secondary));
        // Request code 22 marks this photo request when its result comes back.
        startActivityForResult(i, 22);
        UiHelper.hideKeyboard(context, photoLabel);
    }

    private void clearPlaceholderName(View v) {
        // Clears the field only while it still shows the placeholder name, compared trimmed and
        // ignoring case; any other text the user typed is kept.
        if (getString(R.string.name).trim().equalsIgnoreCase(nameField.getText().toString().trim())) {
            nameField.setText(R.string.empty);
        }
    }

    /**
     * Validation runs for every editor action, but only Done starts the sync; the method returns
     * true only in that case.
     */
    private boolean onNameEditorAction(Context context, TextView v, int actionId, KeyEvent keyEvent) {
        final String name = nameField.getText().toString().trim();
        final Validation.Error err = Validation.validateName(name);
        if (err != Validation.Error.OK) {
            if (toast2 == null) {
                toast2 = Toast.makeText(AddProfileActivity.this, "", Toast.LENGTH_SHORT);
            }
            if (err == Validation.Error.TOO_LONG) {
                toast2.setText(R.string.toast_nametoolong);
                // A name that is too long is wiped, while other invalid names stay in the field
                // for editing.
                nameField.setText(R.string.empty);
            } else {
                toast2.setText(R.string.toast_entervalidname);
            }
            toast2.show();
            return false;
        }
        if (CacheMediator.getInstance().profileNameIsTaken(name, "")) {
            if (toast2 == null) {
                toast2 = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            }
            toast2.setText(R.string.toast_namealreadytaken);
            toast2.show();
            // A taken name is cleared so the user must type a new one.
            nameField.setText(R.string.empty);
            return false;
        }
        // Any other action that passes the checks returns false, leaving the default editor
        // handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
            nameField.requestLayout();
            final CircleProfile profile = CircleProfile.getEditableInstance(AddProfileActivity.this);
            profile.setName(name);

            // Now execute sequence of tasks
            startProfileSync();

            return true;
        }
        return false;
    }

    private void onCancelClicked(View view) {
        onBackPressed();
    }

    private void openConfirmActivity() {
        Intent homeIntent = new Intent();
        homeIntent.setClass(this, ConfirmAddProfileActivity.class);
        // CLEAR_TOP lets the confirm screen reuse an existing instance in the task rather than
        // stacking another one.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.putExtra("com.circlemediia.circlehome.EXTRA_SHOWSELFMANAGEOPTION", true);
        homeIntent.putExtra("com.telleria.circlehome.EXTRA_HW_ONBOARDING", onboardingFlag);
        startActivity(homeIntent);
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig()
                .setTitleRes(R.string.addprofile));

        backButton.setOnClickListener(view -> onCancelClicked(view));
    }

    @Override
    public void onBackPressed() {
        // Ignore back while tasks are running
        if (taskTracker.isRunning() || syncHelper.isRunning()) {
            // Back does nothing during a sync, so the editable profile is never discarded while
            // tasks are still using it.
            return;
        }
        CacheMediator cache = CacheMediator.getInstance();
        final Context context = getApplicationContext();

        // Discard the unsaved profile
        final CircleProfile updatedProfile = CircleProfile.getEditableInstance(context);
        // The bitmap and photo data are cleared before the cache entry and the profile with this
        // pid are removed, so no photo survives the cancel.
        updatedProfile.setPhotoBitmap(null);
        updatedProfile.setBitmapFromPhotoData(context, null);
        cache.clearCachedPhotoForProfile(updatedProfile);
        cache.removeProfile(context, updatedProfile.getPid());

        // Reset the editable profile
        CircleProfile.resetEditableInstance(context);
        // This extra, not onboardingFlag, decides the destination; onboardingFlag is only
        // forwarded to the confirm screen.
        boolean onboarding = getIntent().getBooleanExtra("com.telleria.circlehome.FROMBEGINOROFILESETUP", false);

        AppLog.logDebug(logTag, "Cleared photo cache now it's "+cache.getCachedPhotoBitmap(null));

        if (onboarding) {
            openConfirmActivity();
        } else {
            UiHelper.goToHomeFromAppCompat(this);
        }
        // The activity finishes after either navigation.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        AppLog.logDebug(logTag, "savedInstanceState is: "+savedInstanceState);

        // Create shared instance of TaskTracker
        taskTracker = new QueueTaskRunner();

        // Get the HW onboarding flag
        onboardingFlag = getIntent().getBooleanExtra("com.telleria.circlehome.EXTRA_HW_ONBOARDING", false);

        photoView = findViewById(R.id.imgEditProfilePhoto);
        photoLabel = findViewById(R.id.txtEditPhoto);
        nameField = findViewById(R.id.etProfileName);
        Button nexter = findViewById(R.id.btnEditNext);
        Button deleter = findViewById(R.id.btnEditDelete);

        // Headers to show in edit mode
        TextView header = findViewById(R.id.editProfileNameHeader);
        View sep1 = findViewById(R.id.editProfileSep1);
        ViewGroup selfManageOption = findViewById(R.id.selfManageOptionContainer);

        // UI initialization
        resetForm();
        // The separator, header, self-manage option and Delete are for edit mode only; add mode
        // shows just Next.
        sep1.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        selfManageOption.setVisibility(View.GONE);
        nexter.setVisibility(View.VISIBLE);
        deleter.setVisibility(View.GONE);

        // Listeners
        nexter.setOnClickListener(v -> {
            onSaveClick(v);
        });
    }

    @Override
    protected void onDestroy() {
        AppLog.logDebug(logTag, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        AppLog.logDebug(logTag, "onNewIntent");
        // Reset the form before accepting the intent
        resetForm();
        // onResume runs after onNewIntent and reads getIntent(), so setIntent makes it read the
        // self-manage flag from the new intent.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        AppLog.logDebug(logTag, "onPause");
        super.onPause();

        // Hides the keyboard whenever the activity leaves the foreground.
        UiHelper.hideKeyboard(this, photoLabel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Context ctx = getApplicationContext();

        // Check image state of the current instance
        {
            // Logs only: shows the photo state of the editable profile and of each cached profile.
            CircleProfile editable = CircleProfile.getEditableInstance(ctx);
            AppLog.logDebug(logTag, "onResume: current profile bmp " + editable.getPhotoBitmap() + ", " + editable);
            List<CircleProfile> cachedProfiles = CacheMediator.getInstance().getCachedProfiles();
            for (CircleProfile p : cachedProfiles) {
                AppLog.logDebug(logTag, "onResume profile " + p + " bmp " + p.getPhotoBitmap());
            }
        }

        bindListeners();
        // The keyboard opens on the name field at every resume, since the name is the only
        // required input.
        UiHelper.showKeyboard(this, nameField);
        nameField.requestFocus();

        // Reset the photo padding
        UiHelper.resetPadding(ctx, photoView);

        selfManageFlow = getIntent().getBooleanExtra("com.circlemediia.circlehome.EXTRA_SELFMANAGEFLOW", false);
    }

    /** Create a list of ordered synchronization tasks for saving a user profile */
    @Override
    protected List<Task<Boolean>> createSyncTasks(Context ctx) {
        // AddUserTask goes first so the user exists before the SyncManager profile tasks run.
        List<Task<Boolean>> tasks = new ArrayList<>();
        tasks.add(createAddUserTask());
        tasks.addAll(SyncManager.getProfileTasks(ctx));
        return tasks;
    }

    @Override
    protected void finishSync() {
        // When syncing is complete, move on to activate filters
        final Context ctx = getApplicationContext();
        // The count includes the profile just added, so 1 means it is the first profile.
        int userProfileCount = CacheMediator.getInstance().getUserProfileCount();
        // If it's the first profile, start profile pic wizard after
        boolean isFirst = userProfileCount == 1;

        if (isFirst) {
            // Log the date that the first profile was created
            AppEventLogger.INSTANCE.storeTimestamp(ctx, "firstProfileCreatedDate");
        }
        // Both branches set the same add-profile flag and differ only in where it is sent.
        Bundle extras = new Bundle();
        if (isFirst) {
            extras.putBoolean("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", true);
            Intent wizIntent = new Intent(this, ProfileSetupIntroActivity.class);
            wizIntent.putExtras(extras);
            startActivity(wizIntent);
        } else {
            extras.putBoolean("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", true);
            FeatureHelper.startFeatureWithExtras(ctx, "com.telleria.circlehome.ACTION_STARTFILTER", extras);
        }
        // Stores the flag read at the last onResume; it is false unless the intent asked for the
        // self-manage flow.
        SelfManageUtils.setSelfManageProfile(ctx, selfManageFlow);
    }

    @Override
    protected boolean shouldDisableBgRefresh() {
        // Returning true disables the base class's background refresh for this screen.
        return true;
    }
}
