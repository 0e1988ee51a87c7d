/*
 * Shows the splash layout and opens the EULA screen when its continue button is tapped; back
 * presses are only logged before the default handling.
 */
package com.telleria.circlehome.ui.ob;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telleria.circlehome.ui.UnlimitedActivity;
import com.telleria.circlehome.ui.eula.EULAActivity;
import com.tornevan.circle.R;

import logging.Logger;

public class SplashActivity2 extends UnlimitedActivity {

    private static final String TAG = "com.telleria.circlehome.ui.ob.a";

    private void startEula(Context appContext, View v) {

        Logger.logDebug(TAG, "getStarted onClick");
        Intent i = new Intent();
        // SINGLE_TOP means that if the EULA activity is already at the top of the task, it is
        // reused instead of a second copy being stacked on it.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.setClass(appContext, EULAActivity.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        Logger.logDebug(TAG, "onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The application context is captured once here and used as the launch context for the
        // EULA intent.
        final Context appContext = getApplicationContext();
        View btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(v -> startEula(appContext, v));
    }
}
