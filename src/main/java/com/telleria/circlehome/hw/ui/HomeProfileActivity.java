/*
 * Intro screen for the home profile in hardware setup, showing an image, title and message on the
 * shared abshwob layout. Continue copies the incoming extras, sets the add-profile flag to true,
 * and asks FeatureHelper to start the home-filter action. Only if the start succeeds does it load
 * the cached profile under key "0" and make it the editable instance. Back is routed through the
 * same Continue click.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.ui.BaseSetupActivity;
import com.telleria.circlehome.utils.FeatureHelper;
import com.tornevan.circle.R;

import app.ui.bottomsheet.ViewUtils;
import logging.Logger;

public class HomeProfileActivity extends BaseSetupActivity {
    private static final String TAG =
            HomeProfileActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(TAG, "onCreate");

        setContentView(R.layout.activity_abshwob);

        final Button btnContinue = this.findViewById(R.id.btnContinue);
        btnContinue.setText(R.string.continue_txt);
        btnContinue.setOnClickListener(this::onContinueClick);
        final View view = findViewById(R.id.activity_content);
        final ImageView img = view.findViewById(R.id.imgMain);
        img.setImageResource(R.drawable.image_hwsetup_homeprofile);
        final TextView txtTitle = view.findViewById(R.id.txtMsgTitle);
        txtTitle.setText(R.string.hwob_homeprofile_title);
        final TextView txt = view.findViewById(R.id.txtMsg);
        txt.setText(R.string.hwob_homeprofile_msg);
    }

    private void onContinueClick(View v) {
        final Bundle extras = getIntent().getExtras();
        // With no extras a new Bundle is used, so putBoolean always has a target.
        final Bundle bundle = extras != null ?
                extras : new Bundle();
        bundle.putBoolean(
                "com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG",
                true);
        final Context context = getApplicationContext();
        final boolean started =
                FeatureHelper.startFeatureWithExtras(
                        context,
                        "com.telleria.circlehome.ACTION_STARTHOMEFILTER",
                        bundle);
        // If the feature does not start, the editable profile is left unchanged and the user stays
        // on this screen.
        if (started) {
            final CacheMediator cache = CacheMediator.getInstance();
            final CircleProfile profile = cache.getCachedProfile(
                    "0");
            CircleProfile.setEditableInstance(profile, this);
        }
    }

    @Override public void onBackPressed() {
        // back acts like the continue button
        final Button btn = this.findViewById(R.id.btnContinue);
        // Back runs the Continue handler and does not finish, so leaving this screen always tries
        // to start the home-filter flow.
        ViewUtils.performClick(btn);
    }

}
