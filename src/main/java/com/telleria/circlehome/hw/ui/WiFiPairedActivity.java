/*
 * Confirmation screen shown after the hardware joins Wi-Fi. It fills a fixed image and texts and
 * reads the network name and identifier from the intent. On continue it refreshes the hardware
 * list from the server before handing control to the subclass through onHwCacheUpdated. The back
 * key is turned into a continue click, so it goes through the same refresh.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.control.AsyncCallback;
import app.ui.bottomsheet.ViewUtils;

import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.HWInfo;
import com.telleria.circlehome.net.CircleMediator;
import com.tornevan.circle.R;

import java.util.List;

import logging.Logger;

public abstract class WiFiPairedActivity extends HardwareSetupActivity {
    private static final String TAG = "com.telleria.circlehome.hw.ui.i";

    protected String cuuid;
    protected String networkName;
    protected Button continueButton;

    /**
     * Back does not close the screen; it replays a continue click instead.
     */
    @Override
    public void onBackPressed() {
        ViewUtils.performClick(continueButton);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Logger.debug(TAG, "onCreate");

        this.continueButton = this.findViewById(R.id.btnContinue);
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateHwCacheAndContinue();
            }
        });

        View activityView = this.findViewById(R.id.activity_content);
        ImageView imageMain = (ImageView) activityView.findViewById(R.id.imgMain);
        imageMain.setImageResource(R.drawable.image_hwsetup_wifipaired);

        TextView titleTextView = (TextView) activityView.findViewById(R.id.txtMsgTitle);
        titleTextView.setText(R.string.hwob_wifisuccess_title);

        TextView msgTextView = (TextView) activityView.findViewById(R.id.txtMsg);
        msgTextView.setText(R.string.hwob_wifisuccess_msg);

        Intent intent = this.getIntent();
        // Both extras are read here but used only after a successful refresh; absent extras leave
        // the fields null.
        this.networkName = intent.getStringExtra("com.telleria.circlehome.EXTRA_NETWORK_NAME");
        this.cuuid = intent.getStringExtra("com.telleria.circlehome.EXTRA_CUUID");
    }

    protected abstract void onHwCacheUpdated();

    /**
     * Failure shows a toast on the UI thread and leaves the user on this screen. Success calls
     * onHwCacheUpdated first and only then stores the paired network name on the cached HWInfo, so
     * the subclass hook runs before that name is set.
     */
    private void updateHwCacheAndContinue() {

        final Context context = this.getApplicationContext();
        AsyncCallback<List<HWInfo>> updateHwCacheCallback = new AsyncCallback<List<HWInfo>>() {
            @Override
            public void onError(Throwable e) {

                Logger.error(TAG, "couldn't updateHWCache", e);
                WiFiPairedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.checkinternetconnection, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(List<HWInfo> result) {
                Logger.debug(TAG, "updateHWCache success");
                onHwCacheUpdated();

                CacheMediator cacheMediator = CacheMediator.getInstance();
                HWInfo hwInfo = cacheMediator.getHWInfo(cuuid);
                // A null lookup skips storing the network name.
                if (null != hwInfo) {
                    hwInfo.setPairedSSID(networkName);
                }
            }
        };
        CircleMediator.queryHardware(context, updateHwCacheCallback);
    }

}
