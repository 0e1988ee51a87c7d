/*
 * Shows the camera-access explanation screen for device scanning. The toolbar offers only a Cancel
 * action that closes the screen. The body text comes from UiHelper's name-replaced string, and a
 * button opens manual code entry.
 */
package com.telleria.circlehome.ui.devices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.tornevan.circle.R;

public class QRCameraAccessActivity extends ToolbarActivity {

    @Override protected void initViews() {
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig()
                .setTitleRes(R.string.scandevice)
                .setDoneRes(R.string.cancel));

        // Cancel finishes this screen, returning to whatever started it.
        doneView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { finish(); }
        });

        // The back arrow is hidden, leaving Cancel as the only toolbar exit.
        backButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context applicationContext = getApplicationContext();

        final TextView txtAccess = findViewById(R.id.txtAccessExplanation);

        // The resource text goes through UiHelper.getNameReplacedText before display, not straight
        // into setText.
        CharSequence accessTxt =
                UiHelper.getNameReplacedText(applicationContext,R.string.qr_cameraaccess);
        txtAccess.setText(accessTxt);

        // set input code action
        findViewById(R.id.btnGoAddDevicesOtherOptions).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens AddDevicesCodeActivity without finishing this screen, so back from code
                // entry returns here.
                Intent nIntent = new Intent();
                nIntent.setClass(getApplicationContext(), AddDevicesCodeActivity.class);
                startActivity(nIntent);
            }
        });

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_qrcameraaccess;
    }



}
