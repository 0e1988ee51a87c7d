/*
 * A fallback camera scanner that builds on CaptureActivity and adds hardware-coupon behavior.
 * initViews binds the coupon scan prompts onto the parent's views. parseQrCode decides whether a
 * scanned string is a coupon: an unparsable code returns false to the parent, while a recognized
 * coupon is shown on the UI thread and the method returns true.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;

import com.telleria.circlehome.hw.logic.HwCouponHelper;
import com.telleria.circlehome.utils.AppLog;
import app.setup.CaptureActivity;

import app.setup2.CouponInfo;

/**
 * Fallback barcode scanner for hardware coupon codes.
 */
public class HWAltBarcodeCaptureActivity
        extends CaptureActivity {
    private static final String TAG =
            HWAltBarcodeCaptureActivity.class.getCanonicalName();

    @Override
    protected String getPermissionMessage() {
        return getString(com.tornevan.circle.R.string.hw_scan_qr_msg_permission);
    }

    @Override
    protected void initViews() {
        super.initViews();
        HwCouponHelper.bindScanPrompt(
                getApplicationContext(), this,
                scanMessageText,
                titleText,
                scanSuccessText,
                addButton,
                otherOptionsView);
    }

    @Override
    protected boolean parseQrCode(String code) {
        CouponInfo couponInfo =
                HwCouponHelper.parseCouponQr(code);

        // A null result means HwCouponHelper did not read the string as a coupon, and returning
        // false reports the code as not handled.
        if (couponInfo == null) {
            return false;
        }

        AppLog.logError(
                TAG,
                "parseQRCode: " + couponInfo);

        // The alert updates views, so it is posted with runOnUiThread, which runs it at once if
        // the call is already on the main thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Context context = getApplicationContext();
                HwCouponHelper.showDetectedHardwareAlert(
                        couponInfo,
                        scanInstructionsView,
                        scanResultsView,
                        graphicOverlay,
                        resultTitleText,
                        scanSuccessText,
                        addButton,
                        context,
                        HWAltBarcodeCaptureActivity.this);
                // Called after the alert has filled the result views, so the parent learns that a
                // device is on screen.
                onDetectedDeviceShown();
            }
        });

        return true;
    }
}
