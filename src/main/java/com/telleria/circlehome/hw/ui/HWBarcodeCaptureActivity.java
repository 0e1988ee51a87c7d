/*
 * Primary hardware-coupon scanner built on BarcodeCaptureActivity, with the same prompt binding
 * and coupon parsing as the fallback scanner. A scanned string that HwCouponHelper cannot parse
 * returns false. A recognized coupon is shown on the UI thread through showDetectedHardwareAlert
 * and returns true. When the parent asks for the alternative scanner, this activity starts
 * HWAltBarcodeCaptureActivity and finishes itself.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.content.Intent;

import com.telleria.circlehome.hw.logic.HwCouponHelper;
import com.telleria.circlehome.utils.AppLog;
import app.setup.BarcodeCaptureActivity;

import app.setup2.CouponInfo;

public class HWBarcodeCaptureActivity
        extends BarcodeCaptureActivity {
    private static final String TAG =
            HWBarcodeCaptureActivity.class.getName();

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

    @Override protected boolean parseQrCode(String code) {
        CouponInfo couponInfo =
                HwCouponHelper.parseCouponQr(code);

        // A null CouponInfo means the code is not a coupon; returning false leaves the result for
        // the parent to handle.
        if (couponInfo == null) {
            return false;
        }

        AppLog.logError(
                TAG,
                "parseQRCode: " + couponInfo);

        // The alert touches views, so it runs on the UI thread; onDetectedDeviceShown follows only
        // after the views are filled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
                        HWBarcodeCaptureActivity.this);
                onDetectedDeviceShown();
            }
        });

        return true;
    }

    @Override protected void openAlternativeScanner() {
        // switch to the alternative scanner
        final Intent intent = new Intent();
        final Context context = getApplicationContext();
        intent.setClass(context, HWAltBarcodeCaptureActivity.class);
        startActivity(intent);
        // Finishing here removes this scanner from the back stack, so backing out of the fallback
        // scanner does not return to it.
        finish();
    }
}
