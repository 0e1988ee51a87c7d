/*
 * Filter-settings step of home setup. finishSetupFlow and exitWithoutSaving both lead to
 * HomeDevicesActivity, and each logs the HOME_FILTER_SET analytics event and reuses this
 * activity's intent so its extras carry forward. Back pops a fragment if one is on the back stack
 * and otherwise finishes.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telleria.circlehome.filter.ui.FilterSettingsActivity;
import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;

public class HomeFilterSettingsActivity
    extends FilterSettingsActivity {

    @Override
    protected void initViews() {
        super.initViews();

        this.backButton.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override public void finishSetupFlow() {
        openHomeDevices();
    }

    @Override public void exitWithoutSaving() {
        openHomeDevices();
    }

    public void openHomeDevices() {
        final Context context = getApplicationContext();
        // Logged on both the save and the exit path, since both call this method.
        AnalyticsLogger.logEvent(
                AbsAppEventProxy.EventType.HOME_FILTER_SET,
                context);
        final Intent intent = getIntent();
        intent.setClass(context,
                HomeDevicesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override public void onBackPressed() {
        // Back first steps through pushed fragments and finishes the activity only when none are
        // left.
        if (hasBackStack()) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }
}
