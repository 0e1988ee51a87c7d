/*
 * Shows the first profile-setup screen of admin onboarding and routes the choice into the
 * add-profile flow. onCreateView reads the hardware-onboarding flag from the hosting activity's
 * intent, fills the fixed image and title, and picks message and buttons by that flag. Each click
 * resets the task to DetectCircleActivity, opens AddProfileActivity on top with the chosen
 * self-manage value, and logs the profile type. hwOnboarding is written only in onCreateView, so
 * openAddProfile depends on the view having been created first, which the click listeners ensure.
 */
package com.telleria.circlehome.ui;

import app.analytics.AppEventLogger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevan.circle.R;

import app.ui.bottomsheet.ViewUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class AdminOnboardingFragment extends ButtonStateFragment {

    /**
     * Both are bound in onCreateView and stay null before it, which is why disableButtons checks
     * for null.
     */
    protected Button continueButton;
    protected Button secondaryButton;

    // Captured in onCreateView()
    boolean hwOnboarding;

    public AdminOnboardingFragment() {
        // Required empty public constructor
    }

    /**
     * selfManage is false for the continue button and true for the secondary button. The
     * add-profile intent also carries a begin-setup flag and the hwOnboarding value captured in
     * onCreateView.
     */
    private void openAddProfile(boolean selfManage) {
        Activity activity = getActivity();
        {
            final Intent addProfileIntent = new Intent();
            final Class<?> classDestination = AddProfileActivity.class;
            addProfileIntent.setClass(activity, classDestination);
            addProfileIntent.putExtra("com.circlemediia.circlehome.EXTRA_SELFMANAGEFLOW", selfManage);
            addProfileIntent.putExtra("com.telleria.circlehome.FROMBEGINOROFILESETUP", true);
            addProfileIntent.putExtra("com.telleria.circlehome.EXTRA_HW_ONBOARDING", hwOnboarding);
            Intent detectCircleIntent = new Intent(activity, DetectCircleActivity.class);
            // CLEAR_TASK with NEW_TASK drops every activity in the task, so DetectCircleActivity
            // becomes its only entry.
            int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP;
            detectCircleIntent.addFlags(flags);
            // This extra goes only to DetectCircleActivity, not to the add-profile screen.
            detectCircleIntent.putExtra("com.telleria.circlehome.EXTRA_DISABLESYNCDETECT", true);
            // Navigating up runs before startActivity, so AddProfileActivity opens above the
            // freshly reset DetectCircleActivity and back returns there.
            androidx.core.app.NavUtils.navigateUpTo(activity, detectCircleIntent);
            activity.overridePendingTransition(0, 0); // disable animation
            activity.startActivity(addProfileIntent);
        }
    }

    @Override
    public void disableButtons() {
        // Only the continue button is disabled here; the secondary button keeps its state.
        if (continueButton != null)
            ViewUtils.disableButton(continueButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final ViewGroup viewContainer = container;
        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.activity_adminob_abs1, viewContainer, false);

        final Intent currentIntent = getActivity().getIntent();
        // When the extra is missing, the flag defaults to false and the screen takes the
        // non-hardware layout.
        hwOnboarding = currentIntent.getBooleanExtra("com.telleria.circlehome.EXTRA_HW_ONBOARDING", false);

        ImageView imgAdminObImage = (ImageView) layout.findViewById(R.id.imgAdminObMain);
        TextView txtAdminObTitle = (TextView) layout.findViewById(R.id.txtAdminObTitle);
        TextView txtAdminObMsg = (TextView) layout.findViewById(R.id.txtAdminObMsg);
        continueButton = layout.findViewById(R.id.btnAdminObContinue);
        secondaryButton = layout.findViewById(R.id.btnAdminObSecondary);

        imgAdminObImage.setImageResource(R.drawable.image_familyprofiles_splash);
        txtAdminObTitle.setText(R.string.ob_admin_profilesetupbegin_title);

        continueButton.setOnClickListener(view -> {
            // Logged as a kid profile because selfManage is false.
            openAddProfile(false);
            AppEventLogger.INSTANCE.trackProfileTypeSelected(getContext(), "Kid Profile");
        });

        // adjust texts for hardware onboarding
        if (hwOnboarding) {
            // In hardware mode the secondary button is neither made visible nor given a listener
            // here, so only the continue action is offered.
            txtAdminObMsg.setText(R.string.ob_admin_profilesetupbegin_chp_msg);
            continueButton.setText(R.string.continue_txt);

        } else {
            txtAdminObMsg.setText(R.string.ob_admin_profilesetupbegin_msg);

            // Off hardware onboarding, continue creates a profile for someone else and the
            // revealed secondary button creates the admin's own profile.
            UiHelper.clearButtonDecor(continueButton);

            continueButton.setText(R.string.create_someone_else);

            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(R.string.create_myself);
            secondaryButton.setOnClickListener(view -> {
                openAddProfile(true);
                AppEventLogger.INSTANCE.trackProfileTypeSelected(getContext(), "Parent Profile");
            });
        }

        return layout;
    }

}
