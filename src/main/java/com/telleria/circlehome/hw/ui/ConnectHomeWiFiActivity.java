/*
 * Shows the setup step that asks the user to join their home Wi-Fi network and moves on to
 * FindHWActivity when Continue is tapped. It reuses the shared activity_abshwob layout, hides its
 * title, and fills in the image and message. A hidden Cancel button, relabelled for hotspot
 * pairing, would open ConnectHotspotActivity if it were ever made visible.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleria.circlehome.ui.ToolbarActivity;
import com.tornevan.circle.R;

import logging.Logger;

public class ConnectHomeWiFiActivity extends HardwareSetupActivity {

    private static final String LOG_TAG = "com.telleria.circlehome.hw.ui.ConnectHomeWiFiActivity";


    @Override
	protected int getLayoutResId() {
		return R.layout.activity_abshwob;
	}

	@Override
	protected void initViews() {
        backButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Applies the default toolbar settings. The back button above is wired to the same
        // handling as the system back key.
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig());
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(LOG_TAG, "onCreate");
		// Both click listeners capture this application context to build their intents.
		final Context context = getApplicationContext();
		// hidden option to pair through the hotspot instead
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setText(R.string.hwob_pairwifiinstead);
		// The button stays GONE, so its listener below only fires if the view is shown again
		// elsewhere.
		btnCancel.setVisibility(View.GONE);
		btnCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ConnectHotspotActivity.class);
				// With SINGLE_TOP, an instance that is already at the top of the task is reused
				// instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		
		Button btnContinue = (Button) findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, FindHWActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		
        View content = findViewById(R.id.activity_content);
        // Only the image and message of the shared layout are used on this screen.
        content.findViewById(R.id.txtMsgTitle).setVisibility(View.GONE);
        ((ImageView) content.findViewById(R.id.imgMain)).setImageResource(2131231152);
        ((TextView) content.findViewById(R.id.txtMsg)).setText(R.string.hwob_connecthomewifi_msg);
	}

}
