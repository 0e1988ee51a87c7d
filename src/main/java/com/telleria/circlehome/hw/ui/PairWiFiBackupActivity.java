/*
 * Offers Wi-Fi pairing as a backup path, showing an Ethernet image with a continue action that
 * leads to choosing a Wi-Fi network and a neutral action that skips Wi-Fi pairing. Unlike the
 * other setup screens it extends BaseActivity directly and sets its own layout in onCreate. The
 * CUUID extra read in onCreate is captured by both button listeners and handed to
 * launchWithBackup, which retargets the incoming intent, marks it with the Wi-Fi-backup flag and
 * starts the chosen screen.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleria.circlehome.ui.BaseActivity;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import logging.Logger;

public class PairWiFiBackupActivity extends BaseActivity {
    private static final String TAG = PairWiFiBackupActivity.class.getCanonicalName();

    protected Button continueButton;
    protected Button neutralButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");
        setContentView(R.layout.activity_abshwob);

        final Intent intent = getIntent();
        // getStringExtra returns null when the starting intent carried no CUUID extra.
        final String cuuid = intent.getStringExtra("com.telleria.circlehome.EXTRA_CUUID");

        // Continue button
        continueButton = findViewById(R.id.btnContinue);
        // No text is set on continue, so it keeps whatever label the layout gives it.
        continueButton.setOnClickListener(v -> openChooseWiFi(cuuid, v));
        // Neutral button
        neutralButton = findViewById(R.id.btnNeutral);
        neutralButton.setText(R.string.hwob_skipwifipairing);
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setOnClickListener(v -> openCancelWiFi(cuuid,v));

        // Content
        final View content = findViewById(R.id.activity_content);
        final ImageView imgMain = (ImageView)content.findViewById(R.id.imgMain);
        imgMain.setImageResource(R.drawable.image_hwsetup_connectethernet);
        final TextView txtMsgTitle = (TextView)content.findViewById(R.id.txtMsgTitle);
        txtMsgTitle.setText(R.string.hwob_startwifi_title);
        final TextView txtMsg = (TextView)content.findViewById(R.id.txtMsg);
        txtMsg.setText(R.string.hwob_startwifi_msg);
    }

    private void openChooseWiFi(String CUUID, View v) {
        launchWithBackup(CUUID, ChooseWiFiActivity.class);
    }

    private void openCancelWiFi(String CUUID, View v) {
        launchWithBackup(CUUID, CancelWiFiActivity.class);
    }

    protected void launchWithBackup(String cuuid, Class cls) {
        // Reusing the intent that opened this screen forwards all of its extras along with the
        // backup flag added below.
        Intent intent = getIntent();
        intent.setClass(getApplicationContext(), cls);
        // setFlags replaces any flags the incoming intent had with SINGLE_TOP alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.telleria.circlehome.EXTRA_WIFIBACKUP", true);
        // A CUUID is written only if it passes Validation.isValid; otherwise the reused intent
        // keeps whatever CUUID extra it already held.
        if (Validation.isValid(cuuid)) {
            intent.putExtra("com.telleria.circlehome.EXTRA_CUUID", cuuid);
        }
        startActivity(intent);
    }
}
