/*
 * Shows the paired network's Wi-Fi signal as an icon and refreshes it in a loop while the screen
 * is in the foreground. onResume starts the loop. Each pass of refreshSignalStrength sends a
 * query; on success it reads the cached strength for the stored paired SSID and posts an icon
 * update two seconds later, and that update starts the next query. onPause stops the loop through
 * the polling flag and the pollGeneration counter, and dims the icon until fresh data arrives.
 */
package com.telleria.circlehome.settings.ui.hardware;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

public class SignalStrengthActivity extends ToolbarActivity {
    private static final String TAG = SignalStrengthActivity.class.getName();

    private ImageView signalImage;

    /**
     * Gates new queries: refreshSignalStrength returns at once when this is false, so after a
     * pause the loop sends no further requests.
     */
    private boolean polling;

    /**
     * Incremented on every pause; each query captures the value it started under, and a delayed
     * update whose captured value no longer matches does nothing. Example: a query starts under 3,
     * onPause makes it 4, and the delayed run sees 3 != 4, so it neither redraws the icon nor
     * queries again.
     */
    private int pollGeneration;

    @Override
    protected void onPause() {
        super.onPause();
        polling = false;
        pollGeneration++;
        signalImage.setAlpha(0.5f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        polling = true;
        refreshSignalStrength();
    }

    // Polls the signal strength every two seconds while the activity is resumed
    private void refreshSignalStrength() {
        if (!polling) return;
        final int generation = pollGeneration;
        final Context context = getApplicationContext();
        CircleMediator.queryWifiSignalStrength(context, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                String ssid = CircleMediaDatabase
                        .get(context).getValue("pairedSSID");
                Integer cachedSignal = CacheMediator.getInstance()
                        .getCachedWifiSignalStrength(ssid);
                // A missing cache entry for the SSID is drawn as strength 0.
                float signal = cachedSignal == null ? 0 : cachedSignal.intValue();
                AppLog.logDebug(TAG, "onSuccess " + response + " ssid=" + ssid + ", signal=" + signal);
                // The value is handed to the runnable through withValue, so each delayed update
                // carries the strength read for this response.
                signalImage.postDelayed(new Runnable() {
                    private float signal = 0f;
                    Runnable withValue(float value) {
                        this.signal = value;
                        return this;
                    }

                    @Override
                    public void run() {
                        if (generation != pollGeneration) return;
                        UiHelper.setSignalIcon(signalImage, signal);
                        signalImage.setAlpha(1f);
                        // Only a successful query schedules the next one; onFailure does not, so
                        // after a failure the icon stays as it is until the next onResume restarts
                        // the loop.
                        refreshSignalStrength();
                    }
                }.withValue(signal), 2000);
            }
            @Override
            public void onFailure(String response) {
                AppLog.logDebug(TAG, "onFailure " + response);
            }
        });
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        signalImage = (ImageView) findViewById(R.id.imgSignalStrength);
        // The icon starts dimmed; the first successful update sets it to full opacity.
        signalImage.setAlpha(0.5f);

        polling = false;
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig().setTitleRes(R.string.signalstrength));

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_signalstrength;
    }
}
