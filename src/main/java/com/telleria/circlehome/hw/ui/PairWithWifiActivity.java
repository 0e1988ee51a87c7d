/*
 * Introduces pairing the hardware over Wi-Fi, with one action that moves on to the hotspot
 * connection screen. onCreate hides the title image and the cancel and neutral buttons, so the
 * shared layout shows only the title, main image, message and continue button. The continue
 * listener goes through launchActivity, which retargets the intent that opened this screen, so its
 * extras reach ConnectHotspotActivity.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.tornevan.circle.R;

import logging.Logger;

public class PairWithWifiActivity extends HardwareSetupActivity {
    private static final String TAG = PairWithWifiActivity.class.getCanonicalName();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_abshwob;
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig());
        // Toolbar back behaves like the system back key.
        backButton.setOnClickListener(this::goBack);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");

        final Context context = getApplicationContext();

        // Continue button
        Button continueButton = findViewById(R.id.btnContinue);
        UiHelper.clearButtonDecor(continueButton);
        // The same string serves as both the button label and the message title below.
        continueButton.setText(getString(R.string.pair_with_wifi));
        continueButton.setOnClickListener(v -> openConnectHotspot(context, v));
        View content = findViewById(R.id.activity_content);

        // Hide unused views
        ImageView imgTitle = findViewById(R.id.imgTitle);
        imgTitle.setVisibility(View.GONE);
        Button cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setVisibility(View.GONE);
        Button neutralButton = findViewById(R.id.btnNeutral);
        neutralButton.setVisibility(View.GONE);

        // populate and customize content
        TextView txtMsgTitle = (TextView)content.findViewById(R.id.txtMsgTitle);
        txtMsgTitle.setText(getString(R.string.pair_with_wifi));
        ImageView imgMain = (ImageView)content.findViewById(R.id.imgMain);
        imgMain.setImageResource(2131231169);
        TextView txtMsg = (TextView)content.findViewById(R.id.txtMsg);
        txtMsg.setText(getString(R.string.hwob_pairwithwifi_msg));
    }

    // GoBack
    private void goBack(View v) {
        onBackPressed();
    }

    // Navigational methods
    private void openConnectHotspot(Context context, View v) {
        launchActivity(context, ConnectHotspotActivity.class);
    }

    private void launchActivity(Context context, Class cls) {
        // Reusing getIntent() forwards every extra from the previous screen; setFlags then
        // replaces its flags with SINGLE_TOP only, so an instance already on top is reused.
        Intent intent = getIntent();
        intent.setClass(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
