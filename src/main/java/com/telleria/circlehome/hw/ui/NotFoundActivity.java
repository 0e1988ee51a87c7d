/*
 * Shows the hardware-not-found result of setup, with a help icon and three actions: search for the
 * hardware again, pair over Wi-Fi instead, or leave setup. The cancel action depends on the
 * accessibility setting read in onCreate: with accessibility on it is labelled cancel setup and
 * returns to HomeActivity, otherwise it is labelled skip and calls the base class skipSetup. Each
 * navigation method builds a fresh Intent, so no extras from the intent that opened this screen
 * are passed on. Retry and go-home finish this activity, while the Wi-Fi and help screens leave it
 * on the back stack.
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
import com.telleria.circlehome.ui.HelpActivity;
import com.telleria.circlehome.ui.HomeActivity;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;

import logging.Logger;

public class NotFoundActivity extends HardwareSetupActivity {
    private static final String TAG = NotFoundActivity.class.getCanonicalName();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_abshwob;
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig());
        // Toolbar back behaves like the system back key, and the action icon, made visible here,
        // opens the help text for this error.
        backButton.setOnClickListener(this::goBack);

        actionIconView.setVisibility(View.VISIBLE);
        actionIconView.setOnClickListener(this::openHelp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");

        final Context context = getApplicationContext();
        // Try again
        Button continueButton = findViewById(R.id.btnContinue);
        UiHelper.clearButtonDecor(continueButton);
        continueButton.setText(R.string.hwob_tryagain);
        continueButton.setOnClickListener(v -> openFindHardware(context, v));
        // Neutral button
        Button neutralButton = findViewById(R.id.btnNeutral);
        neutralButton.setText(R.string.hwob_pairwifiinstead);
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setOnClickListener(v -> openPairWifi(context, v));
        // Cancel button
        boolean accessibilityEnabled = CircleUtils.isAccessibilityEnabled(context);
        // Label and listener are picked from the same flag, so the button text always matches what
        // the tap does.
        int cancelTextResId = accessibilityEnabled ?
                R.string.hwob_cancelsetup : R.string.hw_btn_skip;
        View.OnClickListener cancelListener = accessibilityEnabled ?
                v -> openHome(context, v) : this::skipSetup;
        Button cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setText(cancelTextResId);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(cancelListener);

        // The title image and message title are hidden below, leaving only the error image and the
        // not-found message.
        View content = findViewById(R.id.activity_content);
        // customize content
        content.findViewById(R.id.imgTitle).setVisibility(View.GONE);
        ImageView imgMain = (ImageView)content.findViewById(R.id.imgMain);
        imgMain.setImageResource(R.drawable.image_hwsetup_wifi_error);
        content.findViewById(R.id.txtMsgTitle).setVisibility(View.GONE);
        TextView txtMsg = content.findViewById(R.id.txtMsg);
        txtMsg.setText(R.string.hwob_notfound);

        // Called after every button and content view has been set, so any changes it makes apply
        // on top of the values above.
        customizeUX();
    }

    private void goBack(View v) {
        onBackPressed();
    }

    private void openHelp(View v) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), HelpActivity.class);
        // HelpActivity receives string resource IDs rather than text for its header and body.
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPHEADERRESID",
                R.string.hwob_notfound_help_title);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPBODYRESID",
                R.string.hwob_notfound_help_msg);
        startActivity(intent);
    }

    private void openFindHardware(Context context, View v) {
        Intent intent = new Intent();
        intent.setClass(context, FindHWActivity.class);
        // Starting the search screen and then calling finish() removes this error screen, so back
        // from the search does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void openPairWifi(Context context, View v) {
        Intent intent = new Intent();
        intent.setClass(context, PairWithWifiActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openHome(Context context, View v) {
        Intent intent = new Intent();
        intent.setClass(context, HomeActivity.class);
        // CLEAR_TOP drops every activity above an existing HomeActivity in the task, and
        // SINGLE_TOP lets that instance receive the intent instead of being recreated, so the
        // setup screens are left behind.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void skipSetup(View v) {
        // Adapts the click-listener signature to the base class's no-argument skipSetup.
        skipSetup();
    }
}
