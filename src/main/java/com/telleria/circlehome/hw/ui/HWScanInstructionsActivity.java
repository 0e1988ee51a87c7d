/*
 * Shows the instruction screen before scanning, on the adminob layout, with the title hidden, a
 * scanning illustration and instruction text. Continue launches HWBarcodeCaptureActivity without
 * finishing this screen, so backing out of the scanner returns here. The toolbar title and the
 * back button's handler are set in the initViews override.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleria.circlehome.ui.ToolbarActivity.ToolbarConfig;
import com.tornevan.circle.R;

public class HWScanInstructionsActivity extends HardwareSetupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Button btnContinue = this.findViewById(R.id.btnAdminObContinue);
        final ImageView img = this.findViewById(R.id.imgAdminObMain);
        final TextView txtTitle = this.findViewById(R.id.txtAdminObTitle);
        final TextView txt = this.findViewById(R.id.txtAdminObMsg);

        img.setImageResource(R.drawable.image_hwsetup_hwscan);
        txtTitle.setVisibility(View.GONE);
        txt.setText(R.string.hw_prescan_instruct);
        // Sets the button visible explicitly instead of relying on the layout's default.
        btnContinue.setVisibility(View.VISIBLE);
        btnContinue.setText(R.string.continue_txt);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final Intent intent = new Intent();
                final Context context = getApplicationContext();
                intent.setClass(context, HWBarcodeCaptureActivity.class);
                // This screen is not finished, so it stays under the scanner on the back stack.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        // The toolbar shows the scan title, while the screen's own title view is hidden in
        // onCreate.
        applyToolbarConfig(new ToolbarConfig().setTitleRes(R.string.hw_scan_qr_title));
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_adminob_abs1;
    }
}
