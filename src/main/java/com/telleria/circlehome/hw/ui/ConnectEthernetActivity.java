/*
 * Hardware setup step that shows the connect-by-Ethernet instructions in the shared
 * activity_abshwob layout and offers two ways forward. Continue opens ConnectHomeWiFiActivity, and
 * the neutral button, relabelled for users who cannot set up over Ethernet, opens
 * PairWithWifiActivity. The toolbar's help icon opens the find-home-base help text, and the back
 * button behaves like system back.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import logging.Logger;
import com.telleria.circlehome.ui.HelpActivity;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.tornevan.circle.R;

public class ConnectEthernetActivity extends HardwareSetupActivity {

    private static final String TAG = "com.telleria.circlehome.hw.ui." + ConnectEthernetActivity.class.getSimpleName();

    /**
     * Opens the generic help screen and passes the find-home-base header and body as string
     * resource ids in the extras.
     */
    private void onFindHomebaseHelpClicked(View view) {
        Intent intent = new Intent(this.getApplicationContext(), HelpActivity.class);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPHEADERRESID", R.string.hwob_findhomebase_help_title);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPBODYRESID", R.string.hwob_findhomebase_help_msg);
        this.startActivity(intent);
    }

    private void onPairWithWifiClicked(Context context, View view) {
        Intent intent = new Intent();
        intent.setClass(context, PairWithWifiActivity.class);
        // setFlags replaces any earlier flags with FLAG_ACTIVITY_SINGLE_TOP, so if that screen is
        // already on top it receives the intent instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
    }

    private void onConnectHomeWifiClicked(Context context, View view) {
        Intent intent = new Intent();
        intent.setClass(context, ConnectHomeWiFiActivity.class);
        // Uses the same single-top launch as the Ethernet-fallback path, so a repeated tap does
        // not stack a second copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
    }

    private void onBackClicked(View view) {
        ConnectEthernetActivity.this.onBackPressed();
    }

    @Override
    protected void initViews() {
        this.applyToolbarConfig(new ToolbarActivity.ToolbarConfig().setActionIcon(R.drawable.ic_help));
        final ConnectEthernetActivity activity = this;
        this.backButton.setOnClickListener(view -> activity.onBackClicked(view));
        this.actionIconView.setOnClickListener(view -> activity.onFindHomebaseHelpClicked(view));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");

        // Bind values and listeners
        final Context context = this.getApplicationContext();
        // The neutral button is relabelled and made visible explicitly here. Both buttons get
        // their targets in onCreate, while the toolbar buttons are wired in initViews.
        Button neutralButton = this.findViewById(R.id.btnNeutral);
        neutralButton.setText(this.getString(R.string.cant_setup_over_ethernet));
        neutralButton.setVisibility(View.VISIBLE);
        final ConnectEthernetActivity activity = this;
        neutralButton.setOnClickListener((view) -> activity.onPairWithWifiClicked(context, view));
        Button btnContinue = this.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener((view) -> activity.onConnectHomeWifiClicked(context, view));

        // The generic layout's title is hidden, and its image and message are filled with the
        // Ethernet-specific content.
        View container = this.findViewById(R.id.activity_content);
        View titleView = container.findViewById(R.id.txtMsgTitle);
        titleView.setVisibility(View.GONE);
        ImageView image = container.findViewById(R.id.imgMain);
        int drawableId = R.drawable.image_hwsetup_connectethernet;
        image.setImageResource(drawableId);
        TextView textView = container.findViewById(R.id.txtMsg);
        textView.setText(R.string.hwob_connectethernet_msg);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_abshwob;
    }
}
