/*
 * Decides on every resume which setup fragment to show, based on how many profiles are cached and
 * an intent extra, and places it in the content area. Back presses never use the default
 * behaviour: they either show a skip-setup dialog, leave for the home screen, or disable the
 * fragment's buttons. Leaving goes to HomeProfileActivity when the cache reports hardware,
 * otherwise to the general home screen, and this activity always finishes.
 */
package com.telleria.circlehome.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telleria.circlehome.hw.ui.HomeProfileActivity;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;

public class ConfirmAddProfileActivity extends UnlimitedActivity {
    private static final String TAG = "com.telleria.circlehome.ui.ConfirmAddProfileActivity";

    private boolean hasFewProfiles;
    private boolean showSelfManageOption;

    /**
     * Returns true only when onboarding is incomplete and the dialog was shown. Skip then calls
     * goToNextScreen, and Cancel just dismisses the dialog.
     */
    private boolean showSkipSetupDialog() {
        if (!CircleUtils.isOnboardingComplete(getApplicationContext())) {
            final ConfirmAddProfileActivity a = this;
            AlertDialogHelper.showAlertWithButtons(this,
                    R.string.skipusersetup_title,
                    R.string.skipusersetup_msg,
                    R.string.skip,
                    R.string.cancel,
                    (d, whichButton) ->
                            a.onSkipConfirmed(d, whichButton),
                    (d, whichButton) ->
                            onSkipCancelled(d, whichButton));
            return true;
        } else {
            return false;
        }
    }

    private void goToNextScreen() {
        if (CacheMediator.getInstance().hasHardware()) {
            Intent homeIntent = new Intent(this, HomeProfileActivity.class);
            startActivity(homeIntent);
        } else {
            UiHelper.goToHomeFromAppCompat(this);
        }
        finish();
    }

    private void onSkipConfirmed(DialogInterface dialog, int whichButton) {
        goToNextScreen();
    }

    private static void onSkipCancelled(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    private void showSetupFragment() {
        AppLog.logDebug(TAG, "setFragment");
        ButtonStateFragment f;
        String displayName;
        // Either flag selects AdminOnboardingFragment. For example, 2 cached profiles give
        // hasFewProfiles true and select it. With 3 profiles and no self-manage extra,
        // ConfirmAddProfileFragment is used. replace swaps out whatever fragment was shown before.
        if (hasFewProfiles || showSelfManageOption) {
            f = new AdminOnboardingFragment();
            displayName = "BeginProfileSetupFrag";
        } else {
            f = new ConfirmAddProfileFragment();
            displayName = "ConfirmAddProfileFrag";
        }
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(android.R.id.content, f, displayName);
        tx.commit();
    }

    @Override
    public void onBackPressed () {
        AppLog.logDebug(TAG, "onBackPressed");
        Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (f == null) {
            AppLog.logDebug(TAG, "onBackPressed f null");
            return;
        }
        if (!(f instanceof ButtonStateFragment)) {
            AppLog.logDebug(TAG, "onBackPressed not ProfileSetupLandingFragment");
            return;
        }
        if (f instanceof AdminOnboardingFragment) {
            if (showSkipSetupDialog()) {
                return;
            } else {
                UiHelper.goToHomeFromAppCompat(this);
                finish();
            }
        }
        ButtonStateFragment bf = (ButtonStateFragment) f;
        bf.disableButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        // Placeholders only. onResume recomputes both flags before any fragment is chosen.
        hasFewProfiles = false;
        showSelfManageOption = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Set the new intent as the current intent.
        setIntent(intent);
    }
    @Override
    public void onResume() {
        AppLog.logDebug(TAG, "onResume");
        super.onResume();
        CacheMediator cache = CacheMediator.getInstance();
        int numProfiles = cache.getCachedProfileCount();
        AppLog.logDebug(TAG, "onResume numProfiles=" + numProfiles);
        // Two or fewer cached profiles count as few, so 0, 1 or 2 all give true.
        hasFewProfiles = (numProfiles <= 2);
        Intent intent = getIntent();
        showSelfManageOption = intent.getBooleanExtra("com.circlemediia.circlehome.EXTRA_SHOWSELFMANAGEOPTION", false);
        showSetupFragment();
        int color = getResources().getColor(R.color.status_bar_color);
        UiHelper.setActionBarColor(this, color,color);
    }

}
