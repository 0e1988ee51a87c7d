/*
 * A two-step dialog for choosing a new lock pin. The first valid entry is held in firstCode and
 * the title switches to a verify prompt. A second, matching entry saves the pin, logs it with the
 * analytics logger, unlocks the app and returns RESULT_OK. A mismatch discards the first entry and
 * starts over. Leaving through cancel or a tap on the dimmed background keeps the default
 * RESULT_CANCELED, which EnableLockCodeActivity treats as turning the pin off.
 */
package com.telleria.circlehome.settings.ui.lockcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AppEventLogger;
import com.telleria.circlehome.ui.BaseSetupActivity;
import com.telleria.circlehome.ui.LoadingBaseActivity;
import com.telleria.circlehome.ui.utils.SimpleTextWatcher;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;
import lockcode.LockCodePrefs;

public class SetLockCodeActivity extends BaseSetupActivity {
    final private static String TAG = SetLockCodeActivity.class.getName();

    private EditText codeInput;
    private Button cancelButton;
    private Button continueButton;
    private ImageView dimView;
    private TextView titleView;

    /**
     * Null while waiting for the first entry; holds that entry while waiting for the confirmation.
     */
    private String firstCode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.logDebug(TAG, "onActivityResult data="+data+",reqCode="+requestCode+",resultCode="+resultCode);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        firstCode = null;

        setContentView(R.layout.activity_setlockcode);
        lockCheckEnabled = false;

        // Set first so the activity reports a cancel unless the confirmed-save path replaces it
        // with RESULT_OK.
        setResult(RESULT_CANCELED);

        dimView = (ImageView) findViewById(R.id.imgSetLockCodeDim);
        cancelButton = (Button) findViewById(R.id.btnSetLockCodeCancel);
        continueButton = (Button) findViewById(R.id.btnSetLockCodeContinue);
        titleView = (TextView) findViewById(R.id.txtSetLockCodeTitle);
        codeInput = (EditText) findViewById(R.id.etSetLockCode);
        codeInput.setContentDescription(getString(R.string.access_lockpin));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        dimView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Routes background taps through the cancel button's handler, silencing its click
                // sound for that synthetic press.
                cancelButton.setSoundEffectsEnabled(false);
                cancelButton.performClick();
                cancelButton.setSoundEffectsEnabled(true);
            }
        });
        dimView.setSoundEffectsEnabled(false);
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String inputCode = codeInput.getText().toString().trim();

                // Input is trimmed and must pass Validation.isValidLockCode before either step; a
                // failing entry only shows a toast and keeps the current step.
                if (!Validation.isValidLockCode(inputCode)) {
                    Toast.makeText(SetLockCodeActivity.this, R.string.toast_enterlockpin, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (firstCode == null) {
                    firstCode = inputCode;
                    titleView.setText(R.string.lockcode_verify);
                    codeInput.setText(R.string.empty);
                } else {
                    // Example: entering 1234 and then 1234 saves 1234; entering 1234 and then 1243
                    // falls through to the reset below, and the next entry becomes a new first
                    // pin.
                    if (firstCode.equals(inputCode)) {
                        final Context c = getApplicationContext();
                        LockCodePrefs.LockCodeStore.setLockCode(c, firstCode);
                        AppEventLogger.INSTANCE.trackLockPinSet(c, true);
                        // setResult comes before finish so the caller receives RESULT_OK; the
                        // return skips the mismatch reset below.
                        setResult(RESULT_OK);
                        Toast.makeText(SetLockCodeActivity.this
                                , R.string.toast_savedlockpin
                                , Toast.LENGTH_SHORT).show();
                        LoadingBaseActivity.unlockApp();
                        finish();
                        return;
                    }

                    titleView.setText(R.string.lockcode_set);
                    firstCode = null;
                    codeInput.setText(R.string.empty);
                    Toast.makeText(SetLockCodeActivity.this
                            , R.string.toast_lockpinmismatch
                            , Toast.LENGTH_SHORT).show();
                }
            }
        });
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Four typed characters submit the current step automatically, with the click
                // sound muted for the synthetic press, so neither step needs a tap on continue.
                if (editable.length() == 4) {
                    continueButton.setSoundEffectsEnabled(false);
                    continueButton.performClick();
                    continueButton.setSoundEffectsEnabled(true);
                }
            }
        });
    }
}
