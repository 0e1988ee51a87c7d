/*
 * A full-screen prompt that blocks the app until the stored lock pin is entered. The continue
 * button checks the typed code against the pin in LockCodePrefs; on a match it unlocks the app
 * through LoadingBaseActivity and closes. A text watcher presses that button automatically once
 * four characters are typed. Back presses and taps on the dimmed background do nothing, so the
 * screen closes only on a correct pin or when no pin is stored.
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
import android.widget.Toast;

import com.telleria.circlehome.ui.BaseSetupActivity;
import com.telleria.circlehome.ui.LoadingBaseActivity;
import com.telleria.circlehome.ui.utils.SimpleTextWatcher;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;
import lockcode.LockCodePrefs;

public class EnterLockCodeActivity extends BaseSetupActivity {
    private static final String TAG = EnterLockCodeActivity.class.getName();

    static String getTag() {
        return TAG;
    }

    private EditText codeInput;
    private Button continueButton;
    private ImageView dimView;

    private String enteredCode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.logDebug(TAG, "onActivityResult data=" + data + ",reqCode=" + requestCode + ",resultCode=" + resultCode);
    }

    /**
     * Left empty so the back key cannot dismiss the prompt without a pin.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        enteredCode = null;

        setContentView(R.layout.activity_enterlockcode);
        lockCheckEnabled = false;

        dimView = (ImageView) findViewById(R.id.imgEnterLockCodeDim);

        continueButton = (Button) findViewById(R.id.btnEnterLockCodeContinue);

        codeInput = (EditText) findViewById(R.id.etEnterLockCode);

        // Swallow taps on the dimmed background
        dimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Keeps the swallowed background taps silent.
        dimView.setSoundEffectsEnabled(false);
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Surrounding whitespace is dropped before validation; input that fails
                // Validation.isValidLockCode only shows a toast and leaves the field as typed.
                String inputCode = codeInput.getText().toString().trim();

                if (!Validation.isValidLockCode(inputCode)) {
                    Toast.makeText(EnterLockCodeActivity.this, "Enter 4-digit lock pin to continue", Toast.LENGTH_SHORT).show();
                    return;
                }

                final Context c = getApplicationContext();
                String existingCode = LockCodePrefs.LockCodeStore.getLockCode(c);

                // With no stored pin there is nothing to compare against, so the prompt closes
                // without calling unlockApp.
                if (existingCode == null) {
                    AppLog.logWarning(TAG, "Null lock code in db!");
                    finish();
                } else {
                    enteredCode = inputCode;
                    // The field is reset before the comparison, so after a wrong pin the next
                    // attempt is typed from the start.
                    codeInput.setText(R.string.empty);

                    if (enteredCode.equals(existingCode)) {
                        LoadingBaseActivity.unlockApp();
                        finish();
                    } else {
                        Toast.makeText(c
                                , R.string.toast_incorrectpin
                                , Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Submits automatically at exactly four characters, muting the button's click
                // sound for the synthetic press and restoring it afterward. For example, typing 1,
                // 2, 3, 4 submits on the fourth key without a tap on continue.
                if (editable.length() == 4) {
                    continueButton.setSoundEffectsEnabled(false);
                    continueButton.performClick();
                    continueButton.setSoundEffectsEnabled(true);
                }
            }
        });
    }

    @Override
    protected boolean isLockDisabledHere() {
        return true;
    }

}
