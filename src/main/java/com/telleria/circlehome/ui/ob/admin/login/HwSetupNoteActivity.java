/*
 * Shows a one-step note before profile setup, reusing the admin onboarding layout with a fixed
 * image, no title and the hardware setup message. The toolbar's back button is hidden and the
 * system back press only highlights the continue button, so continue is the only way forward.
 * Continue opens the confirm-add-profile screen and finishes this one.
 */
package com.telleria.circlehome.ui.ob.admin.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.bottomsheet.ViewUtils;

import com.telleria.circlehome.ui.ConfirmAddProfileActivity;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

public class HwSetupNoteActivity extends ToolbarActivity {

    private static final String TAG = HwSetupNoteActivity.class.getName();

    Button continueButton;

    private void goToProfileSetup() {

        AppLog.logDebug(TAG, "startProfileSetup");

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConfirmAddProfileActivity.class);
        startActivity(intent);
        // Finishing here keeps this note out of the back stack, so backing out of profile setup
        // does not land on it again.
        finish();
    }

    private void setupViews() {
        ImageView image = this.findViewById(R.id.imgAdminObMain);
        image.setImageResource(R.drawable.ic_ob_login_membershipintro);

        TextView title = this.findViewById(R.id.txtAdminObTitle);
        TextView message = this.findViewById(R.id.txtAdminObMsg);
        String msg = getString(R.string.hw_setup_note);
        // GONE removes the title from the layout flow, so only the image and message are shown
        // above the button.
        title.setVisibility(View.GONE);

        message.setText(msg);
        continueButton = findViewById(R.id.btnAdminObContinue);
        continueButton.setText(R.string.continue_txt);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToProfileSetup();
            }
        });
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig().setTitleRes(R.string.hw_name));
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never closes this screen; the highlight points the user to
        // continue instead.
        ViewUtils.highlight(continueButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_adminob_abs1;
    }
}
