/*
 * Hosts a save-changes dialog and reports the user's choice to the caller. Save returns RESULT_OK.
 * Don't save and any cancel both return RESULT_CANCELED with a boolean EXTRA_CANCELCLICKED equal
 * to discardChanges, which is true only after Don't save. The status bar takes EXTRA_COLOR, or the
 * default status-bar colour when that extra is absent.
 */
package com.telleria.circlehome.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import app.ui.bottomsheet.ViewUtils;

public class ConfirmCancelChangesActivity extends BaseActivity {
    private static final String TAG = "com.telleria.circlehome.ui.ConfirmCancelChangesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycirclerequest);
        // Reset on every creation, so only a Don't save press in this instance sets it to true.
        discardChanges = false;

        String title = getString(R.string.savechanges);
        String message = getString(R.string.savechangesmsg);
        String btnSaveTitle = getString(R.string.save);
        String btnDontSaveTitle = getString(R.string.dontsave);
        AlertDialog.Builder alert = new AlertDialog.Builder( ConfirmCancelChangesActivity.this, R.style.MyAlertDialogStyle);

        alert.setTitle(title);
        alert.setMessage(message);

        // All cancel paths end here: back, touching outside, and Don't save. The extra is first
        // set to true and then overwritten with false unless discardChanges is set, so its final
        // value equals discardChanges.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Intent intent = new Intent();
                intent.putExtra("com.telleria.circlehome.EXTRA_CANCELCLICKED", true);
                if (!discardChanges) {
                    // Cancel clicked
                    intent.putExtra("com.telleria.circlehome.EXTRA_CANCELCLICKED", false);
                }
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        alert.setPositiveButton(btnSaveTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Save clicked - simply exit the confirmation and return OK
                AppLog.logDebug(TAG, "showDialog mBtnSave onClick");
                setResult(RESULT_OK);
                dialog.dismiss();
                finish();
            }
        });

        alert.setNegativeButton(btnDontSaveTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do not save
                AppLog.logDebug(TAG, "mBtnDontSave onClick");
                discardChanges = true;
                // cancel() fires the OnCancelListener above, so Don't save shares the cancel
                // result path but with discardChanges already true.
                dialog.cancel();
            }
        });

        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // This is read in onResume, so the colour is applied again every time the activity returns
        // to the foreground.
        final int newColor = intent.getIntExtra("com.telleria.circlehome.EXTRA_COLOR",ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
        ViewUtils.setStatusBarColor(this,newColor);
    }

    boolean discardChanges;
}
