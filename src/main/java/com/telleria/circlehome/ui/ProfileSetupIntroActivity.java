/*
 * Runs the intro screen of profile setup. Continue starts the filter feature with the add-profile
 * flag set and then closes this screen. Back, from either the system or the toolbar button,
 * instead deletes the account through a queued task and leaves only when the deletion reports
 * success. The task runner is created in onCreate, and the back handling relies on it being there.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.FeatureHelper;
import com.tornevan.circle.R;

import app.control.QueueTaskRunner;
import app.profile.ui.ProfileIntroFeatures;
import app.setup.FeatureListFragment;

public class ProfileSetupIntroActivity extends ProfileSetupLandingActivity {

    private static final String TAG = ProfileSetupIntroActivity.class.getName();

    /**
     * Checked in onBackPressed so that repeated back presses do not queue a second deletion while
     * one is still running.
     */
    private QueueTaskRunner deleter;

    private void deleteAccount() {
        AppLog.logDebug(TAG, "deleteUser");
        CircleUtils.attachPresenterWithCallback(getApplicationContext(), this,
                result -> onDeleteResult(result), deleter);
    }

    /**
     * A false result keeps the user on this screen.
     */
    private void onDeleteResult(Boolean deleted) {
        if (deleted) {
            // Calls the superclass directly, because this class's own onBackPressed would start
            // another deletion.
            super.onBackPressed();
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onAddProfileClicked(View v) {
        Context context = getApplicationContext();
        Bundle extras = new Bundle();
        extras.putBoolean("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", true);
        FeatureHelper.startFeatureWithExtras(context,
                "com.telleria.circlehome.ACTION_STARTFILTER", extras);
        finish();
    }

    private void setUpViews() {
        TextView txtProfileSetupTitle = findViewById(R.id.txtProfileSetupTitle);
        ScrollView svProfileSetupMsg = findViewById(R.id.svProfileSetupMsg);
        txtProfileSetupTitle.setText(UiHelper.getNameReplacedText(this,
                R.string.profile_creation_landing_title));
        // The message area is hidden; only the title with the name replaced and the continue
        // button are shown.
        svProfileSetupMsg.setVisibility(View.GONE);
        Button btnAddProfile = findViewById(R.id.btnContinue);
        btnAddProfile.setText(R.string.continue_txt);
        btnAddProfile.setOnClickListener(this::onAddProfileClicked);
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig());
        backButton.setOnClickListener(v -> this.onBackClicked(v));
    }

    @Override
    public void onBackPressed() {
        if (!deleter.isRunning()) {
            deleteAccount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deleter = new QueueTaskRunner();
        setUpViews();
    }

    @Override
    public FeatureListFragment createLandingFragment() {
        Context context = this;
        // The landing fragment shows features for the profile currently being edited.
        CircleProfile profile = CircleProfile.getEditableInstance(context);
        FeatureListFragment fragment = new ProfileIntroFeatures();
        fragment.setProfile(profile);
        return fragment;
    }
}
