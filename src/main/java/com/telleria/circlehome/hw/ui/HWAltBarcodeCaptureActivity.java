package com.telleria.circlehome.hw.ui;

import android.content.Context;

import com.telleria.circlehome.hw.logic.HwCouponHelper;
import com.telleria.circlehome.utils.AppLog;
import com.google.zxing.client.android.CaptureActivity;

import app.setup2.CouponInfo;

/**
 * Fallback barcode scanner for hardware coupon codes.
 */
public class HWAltBarcodeCaptureActivity
        extends CaptureActivity {
    private static final String TAG =
            HWAltBarcodeCaptureActivity.class.getCanonicalName();

    /**
     * Overridden to use the hardware-scan permission message.
     */
    @Override
    protected String n0() {
        return getString(com.tornevan.circle.R.string.hw_scan_qr_msg_permission);
    }

    @Override
    protected void o0() {
        super.o0();
        HwCouponHelper.bindScanPrompt(
                getApplicationContext(), this,
                a0,
                b0,
                Z,
                X,
                R);
    }

    /**
     * Returns false if the code does not parse as a coupon, so scanning continues. Returns true
     * once a coupon is found.
     */
    @Override
    protected boolean x0(String code) {
        CouponInfo couponInfo =
                HwCouponHelper.parseCouponQr(code);

        if (couponInfo == null) {
            return false;
        }

        AppLog.logError(
                TAG,
                "parseQRCode: " + couponInfo);

        // The alert touches views, so it is posted to the main thread whatever thread calls this.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Context context = getApplicationContext();
                HwCouponHelper.showDetectedHardwareAlert(
                        couponInfo,
                        O,
                        P,
                        S,
                        c0,
                        Z,
                        X,
                        context,
                        HWAltBarcodeCaptureActivity.this);
                w0();
            }
        });

        return true;
    }
}
