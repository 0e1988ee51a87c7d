/*
 * Screen for entering a six-character letter-or-digit code. Once six characters are typed, the
 * code goes to AddDeviceFlow, unless a failure was recorded less than ten minutes ago. Success
 * opens PromptDeviceSetupActivity, carrying the add-profile flag. Failure stores the current time
 * under "kidCodeFailTime" in CircleMediaDatabase. Because that time is stored there, the lockout
 * holds across new instances of this screen.
 */
package com.telleria.circlehome.ui.devices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.tasks.AddDeviceFlow;

import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.utils.SimpleTextWatcher;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import logging.Logger;

public class AddDevicesCodeActivity extends ToolbarActivity {

    private static final String TAG = AddDevicesCodeActivity.class.getName();
    /**
     * 10 × 60 × 1000 = 600000 ms, which is ten minutes.
     */
    private static final long CODE_DEBOUNCE_INTERVAL = 10 * 60 * 1000;

    TextView instructionsText;
    TextView failText;
    EditText codeInput;
    private boolean addProfileFlag;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_adddevices_code;
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig()
                .setTitleRes(R.string.entercode)
                .setDoneRes(R.string.cancel));

        // The done slot is labeled cancel and only closes the screen; the back button is hidden.
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { finish(); }
        });
        backButton.setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addProfileFlag = getIntent().getBooleanExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", false);

        instructionsText = (TextView)findViewById(R.id.txtGoCodeInstructions);
        instructionsText.setText(UiHelper.getNameReplacedText(getApplicationContext(), R.string.code_instructions));

        failText = (TextView)findViewById(R.id.txtCodeFail);
        codeInput = (EditText)findViewById(R.id.etGoCode);

        // Shows the lockout right away if the last failure was less than ten minutes ago.
        if (!canRetryCode()) {
            showLockoutMessage();
        }

        // Reject any input that contains characters other than letters and digits
        InputFilter caps = new InputFilter() {
            @Override
            public CharSequence filter(
                    CharSequence source,
                    int start,
                    int end,
                    Spanned dest,
                    int dstart,
                    int dend) {
                // If any inserted character is not a letter or digit, returning "" drops the whole
                // insertion. Example: pasting "AB-12" inserts nothing. Returning null accepts the
                // input as typed; case is left unchanged.
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        // The filters run in array order, so characters are screened first and then cut to six.
        InputFilter maxLength = new InputFilter.LengthFilter(6);
        codeInput.setFilters(new InputFilter[]{ caps, maxLength });
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the length is exactly six, and again each time an edit brings it
                // back to six.
                if (s.length() == 6) {
                    if (canRetryCode()) {
                        handleEnteredCode(s.toString());
                        // The error text and red background are cleared after the request starts;
                        // a failure shows them again.
                        failText.setVisibility(View.GONE);
                        codeInput.setBackgroundResource(R.drawable.edittext_background);
                    } else {
                        showLockoutMessage();
                    }
                }
            }
        });
    }

    private boolean canRetryCode() {
        Logger.log(TAG, "Time since last code fail: " + timeSinceLastFailure() / 1000);
        return timeSinceLastFailure() >= CODE_DEBOUNCE_INTERVAL;
    }

    private long timeSinceLastFailure() {
        CircleMediaDatabase db = CircleMediaDatabase.get(this.getApplicationContext());
        String codeFailTimeStr = db.getValue("kidCodeFailTime");
        long lastCodeEntry = 0;
        // With no accepted stored value, lastCodeEntry stays 0, so the elapsed time is the whole
        // epoch time and a retry is allowed. A stored value that is not a plain number makes
        // parseLong throw.
        if (Validation.a(codeFailTimeStr)) {
            lastCodeEntry = Long.parseLong(codeFailTimeStr);
        }
        return System.currentTimeMillis() - lastCodeEntry;
    }

    /**
     * Authorizes the device by its code, sent in place of the app id. Success opens the setup
     * prompt; a refused code records the failure time, which locks entry for ten minutes.
     */
    private void handleEnteredCode(String code) {
        final Context ctx = getApplicationContext();
        AddDeviceFlow runner = new AddDeviceFlow(ctx, "", code);
        runner.addWrapperListener(success -> {
            // A null result is handled like a refusal.
            if (success != null && success) {
                Intent intent = new Intent(ctx, PromptDeviceSetupActivity.class);
                intent.putExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", addProfileFlag);
                startActivity(intent);
                finish();
            } else {
                CircleMediaDatabase.get(ctx).storeValue("kidCodeFailTime", String.valueOf(System.currentTimeMillis()));
                showLockoutMessage();
            }
        });
        runner.executeForActivity(this);
    }

    private void showLockoutMessage() {
        // The cast applies before the division, and integer division rounds the elapsed minutes
        // down. Example: 210000 ms elapsed gives 3, so "7" is shown; a failure just now shows
        // "10".
        String minutesRemainingText = String.valueOf(10 - (int) timeSinceLastFailure() / (60 * 1000));
        failText.setVisibility(View.VISIBLE);
        failText.setText(UiHelper.replaceResourceText(getApplicationContext(),
                R.string.entercode_timer, R.string.textreplace_time, minutesRemainingText));
        codeInput.setBackgroundResource(R.drawable.edittext_background_red);
    }
}
