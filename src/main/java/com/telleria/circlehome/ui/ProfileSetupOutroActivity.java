/*
 * Runs the closing screen of profile setup. On creation it records the last-created profile and
 * sets the title with the name replaced. Continue opens the add-profile confirmation and closes
 * this screen. The toolbar back button is hidden, and system back replays a continue click, so
 * both ways out take the same path.
 */
package com.telleria.circlehome.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telleria.circlehome.model.CircleProfile;
import com.tornevan.circle.R;

import app.profile.ui.LandingFeatures;
import app.setup.FeatureListFragment;
import app.ui.bottomsheet.ViewUtils;

public class ProfileSetupOutroActivity extends ProfileSetupLandingActivity {

    private Button continueButton;

    private void onContinueClicked(View v) {
        // The confirmation is launched before finish, so it follows this screen.
        finishSetup();
        finish();
    }

    private void finishSetup() {
        UiHelper.goToConfirmAddProfile(this);
    }

    private void setUpViews() {
        TextView txtProfileSetupTitle = findViewById(R.id.txtProfileSetupTitle);
        txtProfileSetupTitle.setText(UiHelper.getNameReplacedText(this,
                R.string.profile_creation_outro_title));
        continueButton = findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(v -> this.onContinueClicked(v));
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig());
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Routes back through the continue button's listener, which runs finishSetup and then
        // finish.
        ViewUtils.performClick(continueButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done before the views are set up, on every creation of this screen.
        CircleProfile.setLastCreatedProfileInstance(getApplicationContext());
        setUpViews();
    }

    @Override
    public FeatureListFragment createLandingFragment() {
        return new LandingFeatures();
    }
}
