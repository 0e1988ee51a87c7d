/*
 * Ethernet setup success screen that reuses the shared setup layout, hiding its title and
 * replacing its image and message. Back never leaves this screen; it only highlights Continue,
 * whose handler targets the router compatibility landing screen.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.bottomsheet.ViewUtils;
import com.telleria.circlehome.ui.BaseSetupActivity;
import com.tornevan.circle.R;

import logging.Logger;

public class SuccessActivity extends BaseSetupActivity {
    private static final String LOG_TAG = SuccessActivity.class.getName();

    private Button continueButton;

    private void openLandingPage(Intent intent, View view) {
        intent.setClass(getApplicationContext(), HWRouterCompatibilityLandingActivity.class);
        startActivity(getIntent());
    }

    @Override
    public void onBackPressed() {
        // continueButton stays null until onCreate assigns it, hence the check.
        if (continueButton != null) {
            ViewUtils.highlight(continueButton);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(LOG_TAG, "onCreate");
        // Same layout as the setup start screen; the title, image and message below are rewritten
        // for the ethernet case.
        setContentView(R.layout.activity_abshwob);
        customizeUX();

        final Intent intent = getIntent();
        final SuccessActivity c = this;
        continueButton = findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(view -> c.openLandingPage(intent, view));

        View contentView = findViewById(R.id.activity_content);
        View titleTextView = contentView.findViewById(R.id.txtMsgTitle);
        titleTextView.setVisibility(View.GONE);
        ImageView messageImageView = contentView.findViewById(R.id.imgMain);
        messageImageView.setImageResource(R.drawable.image_hwsetup_ethernetsuccess);
        TextView messageTextView = contentView.findViewById(R.id.txtMsg);
        messageTextView.setText(R.string.hwob_ethernetsuccess_msg);
    }
}
