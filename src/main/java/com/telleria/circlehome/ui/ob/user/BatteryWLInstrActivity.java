/*
 * Fallback battery screen that replaces the image and message with four instruction steps.
 * Continue opens the battery optimization settings list, or the main settings when that list has
 * no handler. The finished layout has the title first, then the instructions, then the remaining
 * base content.
 */
package com.telleria.circlehome.ui.ob.user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telleria.circlehome.ui.UiHelper;
import com.tornevan.circle.R;
import logging.Logger;

public class BatteryWLInstrActivity extends BatteryOptimizationBaseActivity {

    private static final String TAG = BatteryWLInstrActivity.class.getName();

    @Override
    public void onContinueAction() {

        Intent intent = new Intent();
        try {
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivity(intent);
            Logger.logDebug(TAG, "using Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        } catch (ActivityNotFoundException e) {
            // The same intent object is reused; only its action changes, from the optimization
            // list to the top-level settings screen.
            intent.setAction(Settings.ACTION_SETTINGS);
            startActivity(intent);
            Logger.logDebug(TAG, "using Settings.ACTION_SETTINGS");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        imageMain.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        titleView3.setText(R.string.ob_user_batterywlinstr_title);
        continueButton.setText(R.string.ob_user_batterywlinstr_btn);

        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated without a parent, so the view is not attached until addView below.
        View instructionsView = layoutInflater.inflate(R.layout.item_adddevices_empty_virtual, null);

        // convert from strings to CharSequences and load into view
        CharSequence[] instrSteps = {
                getText(R.string.ob_user_batterywl_step1),
                getText(R.string.ob_user_batterywl_step2),
                getText(R.string.ob_user_batterywl_step3),
                getText(R.string.ob_user_batterywl_step4)
        };
        UiHelper.setInstructions(instructionsView, true, instrSteps, R.drawable.image_kidob_batteryopt, false);

        LinearLayout rootContainer = findViewById(R.id.rootContainer);
        rootContainer.addView(instructionsView, 0);

        // Inserting the instructions at index 0 pushed the title down; removing it and re-adding
        // it at index 0 puts the title back above them.
        rootContainer.removeView(titleView3);
        rootContainer.addView(titleView3, 0);
    }
}
