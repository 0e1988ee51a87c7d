/*
 * Shows the cable-preparation step of hardware setup and gates the move to FindRouterActivity on
 * location permission. When BuildVersionHelper reports post-Oreo, the message gets an extra
 * permission paragraph. In that case Continue first checks ACCESS_FINE_LOCATION: if it is already
 * granted, FindRouterActivity opens at once; otherwise a rationale dialog appears, and its Accept
 * button issues the runtime request with code 55. The system answer comes back through
 * onRequestPermissionsResult, whose granted and denied callbacks both check isLocationRequest
 * before acting. On older versions Continue opens FindRouterActivity directly.
 */
package com.telleria.circlehome.hw.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.telleria.circlehome.ui.ToolbarActivity.ToolbarConfig;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.tornevan.circle.R;

import app.compat.BuildVersionHelper;
import app.compat.PermissionCallback;
import app.compat.PermissionUtils;

import java.util.List;

import logging.Logger;

public class GetCablesActivity extends HardwareSetupActivity {
    private static final String TAG =
            GetCablesActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(TAG, "onCreate");

        final Button btnCancel = this.findViewById(R.id.btnCancel);
        btnCancel.setText(R.string.hwob_start_cancel);
        btnCancel.setOnClickListener(this::onCancelClick);

        final Button btnContinue = this.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this::onContinueClick);

        final View view = findViewById(R.id.activity_content);

        final TextView txtTitle = view.findViewById(R.id.txtMsgTitle);
        txtTitle.setVisibility(View.GONE);

        final ImageView img = view.findViewById(R.id.imgMain);
        img.setImageResource(R.drawable.image_hwsetup_ethernetcables);

        final TextView txt = view.findViewById(R.id.txtMsg);
        String msgCables = getString(R.string.hwob_cables_msg);
        // Same version check as onContinueClick, so the text mentions the permission only on
        // versions where Continue will actually ask for it.
        if (BuildVersionHelper.INSTANCE.isPostOreo()) {
            msgCables = msgCables + getString(R.string.hwob_pairwithwifi_permission);
        }
        txt.setText(msgCables);
    }

    private void onCancelClick(View v) {
        onBackPressed();
    }

    private void onContinueClick(View v) {
        if (BuildVersionHelper.INSTANCE.isPostOreo()) {
            requestLocationPermission();
        } else {
            openFindRouter();
        }
    }

    private void openFindRouter() {
        final Intent intent = new Intent();
        final Context context = getApplicationContext();
        intent.setClass(context, FindRouterActivity.class);
        // With SINGLE_TOP, if FindRouterActivity is already at the top of the task, the intent
        // goes to that instance instead of creating a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /* Start Location Permission methods */

    private static final String FINE_LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION";

    private void onAllowPermission(android.content.DialogInterface dialog, int i) {
        Logger.log(TAG, "showInContextUI allow");
        // This code must match the 55 checked in isLocationRequest; if the two differ, a granted
        // result never opens FindRouterActivity.
        final int requestCode = 55;
        this.requestPermissions(new String[] {FINE_LOCATION_PERMISSION}, requestCode);
        // requestPermissions returns without waiting for the user's choice, so the dialog closes
        // right away and the answer arrives later in onRequestPermissionsResult.
        dialog.dismiss();
    }

    /**
     * Static because it touches no instance state. Denying only closes the dialog, so the next
     * Continue tap checks the permission and shows the rationale again.
     */
    private static void onDenyPermission(android.content.DialogInterface dialog, int i) {
        Logger.log(TAG, "showInContextUI deny");
        dialog.dismiss();
    }

    private void requestLocationPermission() {
        Logger.log(TAG, "requestPermissions");

        // If permissions are already granted, open the findRouter activity, otherwise show permission reason dialog.
        final int foregrndLocationPermissionStatus = ContextCompat.checkSelfPermission(this.getApplicationContext(), FINE_LOCATION_PERMISSION);
        if (foregrndLocationPermissionStatus == PackageManager.PERMISSION_GRANTED) {
            Logger.log(TAG, "requestPermission: Already granted location permission");
            openFindRouter();
        } else {
            Logger.log(TAG, "requestPermissions: Show permission reason");
            showPermissionRationale();
        }
    }

    private void showPermissionRationale() {
        final String msg = getString(R.string.hwob_location_permission_reason);
        // The accept listener starts the system permission prompt, and the deny listener only
        // closes the dialog.
        AlertDialogHelper.showAlertWithListeners(this,
                "", msg, R.string.accept, R.string.deny,
                this::onAllowPermission,
                GetCablesActivity::onDenyPermission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Logger.log(TAG, "onRequestPermissionsResult requestCode=" + requestCode);

        // The raw arrays are handed to PermissionUtils, which reports the outcome through the
        // granted or denied callback below.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override public void onPermissionsDenied(int requestCode,
                                                      List<String> permissions) {
                if (isLocationRequest(requestCode, permissions)) {
                    // On denial a long toast asks for permissions, and the user stays on this
                    // screen so Continue can be tried again.
                    Toast.makeText(getApplicationContext(),
                            R.string.toast_grantpermissions_hw,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override public void onPermissionsGranted(int requestCode,
                                                       List<String> permissions) {
                if (isLocationRequest(requestCode, permissions)) {
                    openFindRouter();
                }
            }
        });
    }

    /**
     * Both conditions must hold: the code ties the result to the request made in
     * onAllowPermission, and Manifest.permission.ACCESS_FINE_LOCATION is the same string as
     * FINE_LOCATION_PERMISSION.
     */
    private boolean isLocationRequest(int requestCode, List<String> permissions) {
        return 55 == requestCode &&
                permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /* End of Location Permission methods */

    @Override
    protected void initViews() {
        // A default ToolbarConfig is applied with no title resource set.
        applyToolbarConfig(new ToolbarConfig());
        this.backButton.setOnClickListener(this::onNavigateBackClick);
    }

    private void onNavigateBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_abshwob;
    }
}
