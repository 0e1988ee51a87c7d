/*
 * Shows an error screen when setup detects hardware other than the one expected, reusing the
 * NotFoundActivity screen with its own image and message. The detected hardware key arrives as an
 * intent extra and is mapped to a display name through HwUtils.getHwNames before it is formatted
 * into the localized error string. The retry button only finishes this screen, which returns to
 * whatever screen started it. The neutral button opens a support article through
 * CircleUtils.openUrl.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleria.circlehome.hw.logic.HwUtils;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.LocaleUtils;
import com.tornevan.circle.R;

import java.util.Map;

import logging.Logger;

public class FoundDifferentHwActivity extends NotFoundActivity {
    private static final String TAG =
            FoundDifferentHwActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(TAG, "onCreate");

        final Context context = getApplicationContext();

        final ImageView img = this.findViewById(R.id.imgMain);
        img.setImageResource(R.drawable.image_hwsetup_connectionfailed);

        final String hwFound =
                getIntent().getStringExtra("com.telleria.circlehome.EXTRA_DIFFERENT_HW");
        Logger.log(TAG, "onCreate hwFound " + hwFound);

        final Map<String, String> hwNames = HwUtils.getHwNames();
        // If the extra is missing or the key is not in the map, hwName is null and String.format
        // writes "null" into the message instead of failing.
        final String hwName = hwNames.get(hwFound);
        final String msg = getString(R.string.hwob_founddifferenthw_error);

        // Uses the locale from LocaleUtils rather than the JVM default, so the placeholder in the
        // resource string is filled under the app's locale.
        final String errMsg = String.format(LocaleUtils.getLocale(context), msg, hwName);

        final TextView txt = this.findViewById(R.id.txtMsg);
        txt.setText(errMsg);

        final Button btnContinue = this.findViewById(
                R.id.btnContinue);
        UiHelper.clearButtonDecor(btnContinue);
        btnContinue.setText(R.string.hwob_tryagain);
        btnContinue.setOnClickListener(this::onRetryClick);

        final Button btnNeutral = this.findViewById(
                R.id.btnNeutral);
        btnNeutral.setText(
                R.string.hwob_founddifferenthw_tips);
        btnNeutral.setOnClickListener(this::onSupportClick);
    }

    private void onRetryClick(View v) {
        // just close the error screen
        finish();
    }

    private void onSupportClick(View v) {
        CircleUtils.openUrl(this, "https://support.homefilter.example/hc/en-us/articles/360040304411");
    }
}
