/*
 * Shows the setup step that asks the user to find their router. Continue opens PlugInHWActivity,
 * and both the relabelled Cancel button and the toolbar back button call onBackPressed. The
 * toolbar's action icon is made visible and opens HelpActivity.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleria.circlehome.ui.HelpActivity;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.tornevan.circle.R;

import logging.Logger;

public class FindRouterActivity extends HardwareSetupActivity {

    private static final String LOG_TAG = "com.telleria.circlehome.hw.ui.FindRouterActivity";

    @Override
	protected int getLayoutResId() {
		return R.layout.activity_abshwob;
	}

	@Override
	protected void initViews() {
		applyToolbarConfig(new ToolbarActivity.ToolbarConfig());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				onBackPressed();
            }
        });
		// The action icon is made visible here, since this screen offers help from the toolbar.
		actionIconView.setVisibility(View.VISIBLE);
		actionIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), HelpActivity.class);
				// Resource IDs are passed rather than strings, so HelpActivity resolves the header
				// and body text itself.
				intent.putExtra("com.telleria.circlehome.EXTRA_HELPHEADERRESID", R.string.hwob_findhomebase_help_title);
				intent.putExtra("com.telleria.circlehome.EXTRA_HELPBODYRESID", R.string.hwob_findhomebase_help_msg);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Logger.debug(LOG_TAG, "onCreate");
        
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		// The shared layout's cancel button is relabelled and acts the same as back.
		btnCancel.setText(R.string.hwob_start_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		final Button btnContinue = (Button) findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), PlugInHWActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		
        final View content = findViewById(R.id.activity_content);
        // Only the router image and message are used; the shared layout's title is hidden.
        content.findViewById(R.id.txtMsgTitle).setVisibility(View.GONE);
        ((ImageView) content.findViewById(R.id.imgMain)).setImageResource(R.drawable.image_hwsetup_findrouter);
        ((TextView) content.findViewById(R.id.txtMsg)).setText(R.string.hwob_findrouter_msg);
	}
	
}
