/*
 * Asks the user to plug in the hardware, showing the plug-in image and message with the message
 * title hidden. The toolbar back button and the cancel button both call onBackPressed, so
 * cancelling simply returns to the previous screen. Continue starts ConnectEthernetActivity with a
 * fresh intent, so no extras from the intent that opened this screen are passed on, and this
 * screen stays on the back stack.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleria.circlehome.ui.ToolbarActivity;
import com.tornevan.circle.R;

import logging.Logger;

public class PlugInHWActivity extends HardwareSetupActivity {
    private static final String TAG = PlugInHWActivity.class.getCanonicalName();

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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");

        // Set up buttons
        Button cancelButton = (Button)findViewById(R.id.btnCancel);
        // Only the label differs from the toolbar back button; the tap does the same thing.
        cancelButton.setText(R.string.hwob_start_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button continueButton = (Button)findViewById(R.id.btnContinue);
        // No text is set on continue, so it keeps whatever label the layout gives it.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ConnectEthernetActivity.class);
                // SINGLE_TOP reuses ConnectEthernetActivity when it is already on top of the stack
                // instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // Content
        final View content = findViewById(R.id.activity_content);
        final TextView txtMsgTitle = (TextView)content.findViewById(R.id.txtMsgTitle);
        txtMsgTitle.setVisibility(View.GONE);
        final ImageView imgMain = (ImageView)content.findViewById(R.id.imgMain);
        imgMain.setImageResource(R.drawable.image_hwsetup_hwplugin);
        final TextView txtMsg = (TextView)content.findViewById(R.id.txtMsg);
        txtMsg.setText(R.string.hwob_plugin_msg);
    }
}
