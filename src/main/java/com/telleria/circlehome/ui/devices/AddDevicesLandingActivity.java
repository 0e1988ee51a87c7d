/*
 * Shows an onboarding screen that asks the user to add devices to the profile being edited, with
 * the profile's name filled into the title and message. For a self-managed profile the primary
 * button goes to AssignSameDeviceActivity; for any other profile it opens the device-setup
 * instructions. The skip button goes to AssignDevicesActivity when hardware or devices already
 * exist. Otherwise it asks for confirmation and turns this same screen into a "Got it" step.
 * Finishing, from that step or from a completed sync, resets the editable profile, prunes cached
 * profile data and navigates on by profile count.
 */
package com.telleria.circlehome.ui.devices;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleria.circlehome.logic.SyncManager;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.ui.HelpActivity;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.SelfManageUtils;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import app.ui.bottomsheet.Task;
import profile.sync.ProfileSyncActivity;
import app.launcher.DeviceSetupNavigator;

import java.util.List;

/**
 * Extends ProfileSyncActivity by supplying the layout, the sync task list and the finishSync hook;
 * the views are looked up in onCreate after super.onCreate returns.
 */
public class AddDevicesLandingActivity extends ProfileSyncActivity {
    private static final String TAG = "com.telleria.circlehome.ui.devices.AddDevicesLandingActivity";

    /**
     * These views are kept as fields because onSkipConfirmed rewrites them after onCreate to turn
     * the screen into the Got-it step.
     */
    private Button primaryButton;
    private Button secondaryButton;
    private TextView titleView;
    private TextView messageView;

	/**
	 * Configures the inherited toolbar: the back view goes through onBackPressed and the action
	 * icon opens the help screen.
	 */
	@Override
	protected void initViews() {
		applyToolbarConfig(new ToolbarActivity.ToolbarConfig().setTitleRes(
                R.string.ob_user_header));
		backButton.setOnClickListener(bv -> onBackClick(bv));
		actionIconView.setVisibility(View.VISIBLE);
		actionIconView.setOnClickListener(bv -> onHelpClick(bv));
	}

	private void onBackClick(View v) {
	    onBackPressed();
    }

    private void onHelpClick(View v) {
        // HelpActivity receives string resource ids, not text, for its header and body.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), HelpActivity.class);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPHEADERRESID",
                R.string.unbundleddevices_help_header);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPBODYRESID",
                R.string.unbundleddevices_help_body);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The editable profile is the one being set up; its name fills the placeholder in the
        // title, in the first message paragraph and later in the skip dialog.
        CircleProfile profile = CircleProfile.getEditableInstance(this);
        String name = profile.getName();

        primaryButton = (Button)findViewById(R.id.btnAdminObContinue);
        secondaryButton = (Button)findViewById(R.id.btnAdminObSecondary);
        ImageView img = (ImageView)findViewById(R.id.imgAdminObMain);
        titleView = (TextView)findViewById(R.id.txtAdminObTitle);
        messageView = (TextView)findViewById(R.id.txtAdminObMsg);

        String title = UiHelper.replaceResourceText(this,
                R.string.unbundleddevices_title, R.string.textreplace_name,
                name);
        titleView.setText(title);
        img.setImageResource(R.drawable.image_devices_empty);
        // The message is two paragraphs: the name-substituted first text, a blank line, then the
        // second text.
        String msg = UiHelper.replaceResourceText(this,
                R.string.unbundleddevices_msg1, R.string.textreplace_name,
                name)
                + "\n\n"
                + getString(R.string.unbundleddevices_msg2);
        messageView.setText(msg);

        primaryButton.setText(R.string.continue_txt);
        primaryButton.setOnClickListener(v -> onContinueClick(v));
        // Replaces the listener set above depending on the profile type
        if (SelfManageUtils.isSelfManageProfile(getApplicationContext())) {
            primaryButton.setOnClickListener(v -> onScanClick(v));
        } else {
            primaryButton.setOnClickListener(v -> onSkipAddDevicesClick(v));
        }

        secondaryButton.setText(R.string.skipdoitlater);
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setOnClickListener(v -> onSkipClick(v));
    }

    private void onContinueClick(View v) {
        DeviceSetupNavigator.INSTANCE.openAddDevicesInstructions(this, true);
    }

    private void onScanClick(View v) {
        navigateToAssignSameDevice();
    }

    private void onSkipAddDevicesClick(View v) {
        DeviceSetupNavigator.INSTANCE.openAddDevicesInstructions(this, true);
    }

    /**
     * The extra is written into this activity's own intent before branching because
     * openAssignDevices forwards that same intent, so AssignDevicesActivity receives it; the
     * cancel path of the dialog removes it again. Example: the cache reports hardware, so the
     * assign screen opens; there is no hardware but the profile has 2 devices, so the assign
     * screen opens; there is no hardware and 0 devices, so the confirmation dialog is shown.
     */
    private void onSkipClick(View v) {
        getIntent().putExtra("com.telleria.circlehome.EXTRA_SHOWMACRAND", true);
        Context context = getApplicationContext();
        CacheMediator cacheMediator = CacheMediator.getInstance();
        CircleProfile curProfile = CircleProfile.getEditableInstance(context);
        if (cacheMediator.hasHardware()) {
            openAssignDevices();
            return;
        }
        if (curProfile.getDeviceCount() > 0) {
            openAssignDevices();
        } else {
            showSkipConfirmDialog();
        }
    }

    private void onGotItClick(View v) {
        Context context = getApplicationContext();
        finishProfileSetup(context);
    }

    /**
     * Runs on the dialog's yes button. Instead of leaving, the screen is rewritten in place into a
     * Got-it step whose primary button now finishes profile setup through onGotItClick; the extra
     * set in onSkipClick stays on the intent.
     */
    private void onSkipConfirmed(DialogInterface dialog, int which) {
        titleView.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);

        //cleans up layout for Got It screen...
        messageView.setText(R.string.unbundleddevices_addlater_msg);
        primaryButton.setText(R.string.gotit);
        primaryButton.setOnClickListener(v -> onGotItClick(v));

        dialog.dismiss();
    }

    /**
     * No keeps the user on this screen and takes the extra back off the intent, so a later
     * navigation does not carry it.
     */
    private void onSkipCancelled(DialogInterface dialog, int which) {
        getIntent().removeExtra("com.telleria.circlehome.EXTRA_SHOWMACRAND");
        dialog.dismiss();
    }

    /**
     * Both answers route to the handlers above, and the message inserts the editable profile's
     * name.
     */
    private void showSkipConfirmDialog() {
        DialogInterface.OnClickListener pos = (dialog, id) -> onSkipConfirmed(dialog, id);
        DialogInterface.OnClickListener neg = (dialog, id) -> onSkipCancelled(dialog, id);

        String msg = UiHelper.replaceResourceText(this,
                R.string.unbundleddevicesskipconfirm_msg,
                R.string.textreplace_name,
                CircleProfile.getEditableInstance(this).getName());
        AlertDialogHelper.showAlertWithMessage(
                this,
                R.string.areyousure,
                msg,
                R.string.yes,
                R.string.no,
                pos,
                neg);
    }

    /**
     * Reuses the incoming intent retargeted with setClass, so every extra it carries, including
     * the one set in onSkipClick, reaches the next screen.
     */
    private void openAssignDevices() {
        Intent intent = getIntent();
        intent.setClass(this, AssignDevicesActivity.class);
        startActivity(intent);
    }

    private void navigateToAssignSameDevice() {
        Intent intent = getIntent();
        intent.setClass(this, AssignSameDeviceActivity.class);
        startActivity(intent);
    }

    /**
     * Shared by the Got-it button and finishSync. Caches are notified first, then the editable
     * profile is reset and the returned instance's cached photo cleared. The profile cache is then
     * pruned by pid and the remaining profiles are logged. Only after all that does navigation
     * pick the next screen from the profile count.
     */
    private void finishProfileSetup(Context context) {
        CircleUtils.notifyCacheUpdated(context);

        CacheMediator cacheMediator = CacheMediator.getInstance();
        CircleProfile curProfile = CircleProfile.resetEditableInstance(context);
        cacheMediator.clearCachedPhotoForProfile(curProfile);

        cacheMediator.removeProfileCacheWithPid("");
        List<CircleProfile> profiles = cacheMediator.getCachedProfiles();
        for (CircleProfile cp : profiles) {
            AppLog.logDebug(TAG,
                    "profiles now profile " + cp + " name: " + cp.getName()
                            + " pid " + cp.getPid() + " bmp "
                            + cp.getPhotoBitmap());
        }

        UiHelper.navigateAfterProfileCount(this);
    }

	/**
	 * Returns the full task list from SyncManager, while AssignDevicesActivity syncs only the
	 * cache tasks.
	 */
	@Override
    protected List<Task<Boolean>> createSyncTasks(Context context) {
	    return SyncManager.getAllTasks(context);
    }

    /**
     * This layout must contain the button, image and text ids looked up in onCreate.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_adminob_abs1;
    }

    /**
     * A successful sync ends the same way as the Got-it step.
     */
    @Override
    protected void finishSync() {
	    finishProfileSetup(getApplicationContext());
    }
}
