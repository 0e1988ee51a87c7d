/*
 * Shows a QR code for registering this device, generated on creation and placed in the main image
 * of an inflated instructions block. The result callback handed to the base class regenerates the
 * bitmap after a successful registration. It posts the bitmap to QRCodeViewModel's LiveData, whose
 * observer puts it into qrImageView. A feature flag decides whether a manual-code button leading
 * to ShowCodeActivity is shown, and the window runs at full brightness while resumed.
 */
package com.telleria.circlehome.ui.ob.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.device.DeviceHelper;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.utils.QRCodeViewModel;
import com.telleria.circlehome.utils.CircleUtils;
import com.google.zxing.WriterException;
import com.tornevan.circle.R;

import logging.Logger;

public class ShowQRActivity extends DeviceRegistrationActivity {

    private static final String TAG = ShowQRActivity.class.getName();

    private Button manualCodeButton;

    private ImageView qrImageView;

    /**
     * Sends the toolbar back button through onBackPressed so it behaves like the system back.
     */
    private void onBackClicked(View view) {

        onBackPressed();
    }

    private void onRegisterResult(QRCodeViewModel viewModel, Boolean result) {

        Logger.logDebug(TAG, "RegisterVCDeviceTask result=" + result);
        // A null result counts as failure, and the current QR image is then left in place.
        if (result != null && result) {

            Bitmap qrImage;
            try {

                qrImage = DeviceHelper.createQrCode(this.getApplicationContext(), 256);
                // postValue hands the bitmap to the main thread, where the observer registered in
                // onCreate sets it; LiveData delivers it only while this activity is at least
                // started.
                viewModel.getQrCode().postValue(qrImage);

            } catch (WriterException e) {

                // A refresh that cannot encode closes the screen without logging, unlike the same
                // failure in onCreate.
                finish();
            }
        } else {

            Logger.logDebug(TAG, "RegisterVCDeviceTask failed");
        }
    }

    /**
     * Show the updated QR bitmap.
     */
    private void updateQrImage(Bitmap newData) {

        Logger.logDebug(TAG, "QRCode onChanged update data");
        qrImageView.setImageBitmap(newData);
    }

    private void openManualCode(View v) {

        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), ShowCodeActivity.class);
        startActivity(intent);
    }

    /**
     * Add instructions for the QR code page and show the QR bitmap in its main image.
     */
    private void addQrInstructions(Bitmap qrImage) {

        RelativeLayout rootContainer = findViewById(R.id.activitycontainer);
        LayoutInflater layoutInflater = getLayoutInflater();
        // With a parent given, inflate attaches the layout to rootContainer and returns
        // rootContainer itself, so the imgMain lookup below searches the whole container.
        View instructionsView = layoutInflater.inflate(R.layout.item_adddevices_empty_virtual, rootContainer);

        // convert from strings to CharSequences and load into view
        CharSequence[] strs = {
                getText(R.string.ob_user_prepqr_step1),
                getText(R.string.ob_user_prepqr_step2),
                getText(R.string.ob_user_prepqr_step3),
                getText(R.string.ob_user_prepqr_step4)
        };
        UiHelper.setInstructions(instructionsView, true, strs, R.drawable.ob_user_welcome,
                true);
        qrImageView = instructionsView.findViewById(R.id.imgMain);
        if (qrImageView != null) {
            qrImageView.setImageBitmap(qrImage);
        }
    }

    @Override
    protected void initViews() {
        Logger.logDebug(TAG, "initViews");
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig().setTitleRes(R.string.ob_user_header));
        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // set up view model
        QRCodeViewModel viewModel = ViewModelProviders.of(this).get(QRCodeViewModel.class);
        // The lambda captures this viewModel, so each registration result posts to the same
        // LiveData the observer below watches.
        setResultCallback(result -> onRegisterResult(viewModel, result));

        // observe QR image updates
        final Observer<Bitmap> imageObserver = qrImage -> updateQrImage(qrImage);
        viewModel.getQrCode().observe(this, imageObserver);

        // create bitmap for QR Code
        Bitmap qrBitmap;
        try {

            qrBitmap = DeviceHelper.createQrCode(getApplicationContext(), 256);
        } catch (WriterException e) {
            Logger.logErrorWithThrowable(TAG, "", e);
            CircleUtils.reportCrash(e);
            // Without a QR code the screen has nothing to show, so it logs, reports and closes;
            // return skips the view setup below.
            finish();
            return;
        }

        // prepare view, render QR
        manualCodeButton = findViewById(R.id.btnManualCode);
        manualCodeButton.setOnClickListener(v -> openManualCode(v));
        addQrInstructions(qrBitmap);

        // show the manual code button if this feature is enabled
        if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.QRALTERNATIVE, false)) {
            manualCodeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // A value of 1 asks for full brightness for this window only, and the override applies
        // while the window is visible.
        layoutParams.screenBrightness = 1;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_userob_showqr;
    }
}
