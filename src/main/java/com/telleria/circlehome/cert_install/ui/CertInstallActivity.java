package com.telleria.circlehome.cert_install.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.security.KeyChain;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.ob.user.PrepDashboardActivity;
import com.tornevan.circle.R;

import app.device.DeviceHelper;
import logging.Logger;

/**
 * Kid device screen of the CERTINSTALL feature: asks the user to install the filtering
 * certificate, which lets block pages be shown for secure sites. Continue opens the system
 * credential installer (the user picks the certificate there; up to Android 10 it can install CA
 * certificates, which is why onboarding only comes here on those versions). Continue's result
 * and Skip both move on: during onboarding to the dashboard preparation screen, afterwards (from
 * the drawer) back to where the user came from.
 */
public class CertInstallActivity extends ToolbarActivity {
    private static final String TAG = CertInstallActivity.class.getCanonicalName();
    private static final int REQUEST_INSTALL_CERT = 41;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_userob_abs1;
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig().setTitleRes(R.string.cert_install_drawer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView titleView = findViewById(R.id.txtContentTitle);
        TextView messageView = findViewById(R.id.txtContentMsg);
        Button continueButton = findViewById(R.id.btnContinue);
        Button skipButton = findViewById(R.id.btnContinueBottom);

        titleView.setText(R.string.cert_install_title);
        messageView.setText(R.string.cert_install_msg);
        continueButton.setText(R.string.continue_txt);
        skipButton.setText(R.string.skip);
        skipButton.setVisibility(View.VISIBLE);

        continueButton.setOnClickListener(v -> startInstall());
        skipButton.setOnClickListener(v -> proceedToNext());
    }

    private void startInstall() {
        Intent installIntent = KeyChain.createInstallIntent();
        try {
            startActivityForResult(installIntent, REQUEST_INSTALL_CERT);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "startInstall no credential installer", e);
            proceedToNext();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INSTALL_CERT) {
            Logger.d(TAG, "onActivityResult installed=" + (resultCode == RESULT_OK));
            proceedToNext();
        }
    }

    private void proceedToNext() {
        if (!DeviceHelper.isOnboardingComplete(getApplicationContext())) {
            // The launching intent is reused, as in the battery screens, so its extras go on.
            Intent intent = getIntent();
            intent.setClass(this, PrepDashboardActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
