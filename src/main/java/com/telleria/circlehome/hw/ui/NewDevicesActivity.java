/*
 * Shows a hardware-setup screen announcing new devices, with the toolbar back button hidden and a
 * single continue action. The activity reuses the intent that started it: on continue, that same
 * intent is retargeted and relaunched, so every extra it carried passes on to the next screen.
 * onCreate chooses the next screen once, from the compatibility-failed extra: the home-complete
 * screen when the extra is true, otherwise the setup-complete screen.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevan.circle.R;

import logging.Logger;

public class NewDevicesActivity extends HardwareSetupActivity {
    private static final String TAG = SuccessActivity.class.getCanonicalName();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_abshwob;
    }

    @Override
    protected void initViews() {
        // The back button is a field of the base class; hiding it leaves continue as the on-screen
        // way forward.
        backButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");

        final Context context = getApplicationContext();
        final Intent intent = getIntent();
        Button continueButton = findViewById(R.id.btnContinue);
        continueButton.setText(R.string.continue_txt);
        // Default target; when compatibility failed, the second setOnClickListener call below
        // replaces this listener.
        continueButton.setOnClickListener(v -> openSetupComplete(intent, v));
        // check if compatibility check failed
        if(intent.getBooleanExtra("com.telleria.circlehome.EXTRA_COMPATIBILITY_FAILED", false)){
            continueButton.setOnClickListener(v -> openSetupHomeComplete(intent, context, v));
        }
        View content = findViewById(R.id.activity_content);
        // populate and customize content
        ImageView imgMain = (ImageView)content.findViewById(R.id.imgMain);
        imgMain.setImageResource(R.drawable.image_hwsetup_newdevices);
        TextView txtMsgTitle = (TextView)content.findViewById(R.id.txtMsgTitle);
        txtMsgTitle.setText(R.string.hwob_newdevices_title);
        TextView txtMsg = (TextView)content.findViewById(R.id.txtMsg);
        txtMsg.setText(R.string.hwob_newdevices_msg);
    }

    // Navigational methods
    private void openSetupComplete(Intent intent, View v) {
        // Reusing the incoming intent carries its extras, including the compatibility flag, to
        // SetupCompleteActivity; setFlags replaces any existing flags with SINGLE_TOP alone.
        intent.setClass(getApplicationContext(), SetupCompleteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // openSetupHomeComplete when compatibility check failed
    private void openSetupHomeComplete(Intent intent, Context context, View v) {
        // No setFlags call here, so whatever flags the incoming intent already had are kept.
        intent.setClass(context, SetupHomeCompleteActivity.class);
        startActivity(intent);
    }
}
