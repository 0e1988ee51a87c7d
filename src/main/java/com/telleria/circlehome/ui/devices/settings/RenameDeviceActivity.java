/*
 * Lets the user edit the display name of the editable DeviceInfo instance and save it. The name
 * field is filled from the device, and a TextWatcher enables the Done button whenever the text is
 * non-empty; doneEnabled also serves as the flag for an unsaved edit. The Done button and the
 * keyboard's done action both end in submitName. submitName trims and validates the text, then
 * either shows a toast or stores the name, sets RESULT_OK and finishes. Pressing back with a
 * pending edit opens a confirmation screen, and its result either saves the name or cancels.
 */
package com.telleria.circlehome.ui.devices.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.bottomsheet.ViewUtils;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

public class RenameDeviceActivity extends ToolbarActivity {
    private static final String TAG = RenameDeviceActivity.class.getName();
    private Button btnDone;
    /**
     * Built in onCreate but attached only in onResume, after the stored name has been put back
     * into the field, so programmatic text changes never enable Done.
     */
    private TextWatcher nameWatcher;
    private EditText etName;
    /**
     * Mirrors btnDone's enabled state and changes only through setDoneEnabled, so the button and
     * this flag stay in step; it is read as the marker for a pending edit.
     */
    private boolean doneEnabled;

    public RenameDeviceActivity() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_renamedevice;
    }


    /*
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // With an edit pending, back does not leave directly; the answer from the confirmation
        // screen comes back through onActivityResult.
        if(isDoneEnabled())
            //Ask user to confirm exit
            startConfirmCancelChanges(44, ViewUtils.getThemeColor(this));
        else
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        AppLog.logDebug(TAG, "onActivityResult: reqCode: " + reqCode + " resultCode " + resultCode);
        // Only the result code is examined, whatever the request code. RESULT_OK goes through
        // submitName, which still validates and may keep the screen open with a toast.
        // RESULT_CANCELED leaves without saving.
        switch (resultCode) {
            case Activity.RESULT_OK:
                submitName();
                break;
            case Activity.RESULT_CANCELED:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default result, so every exit path other than saveName reports cancellation to the
        // caller.
        setResult(Activity.RESULT_CANCELED);
        Context context = getApplicationContext();

        etName = findViewById(R.id.etRenameDevice);
        etName.setOnEditorActionListener((view, actionId, key) -> onEditorAction(view, actionId, key));

        DeviceInfo currDevice = DeviceInfo.getEditableInstance(context);
        // The watcher is not attached yet, so filling the field here leaves Done disabled.
        etName.setText(currDevice.getDisplayName());

        btnDone = findViewById(R.id.btnRenameDevice);

        btnDone.setEnabled(false);
        btnDone.setOnClickListener(view -> onDoneClicked(view));
        nameWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts as an edit, so retyping the original name still
                // enables Done. Clearing the field disables Done, which also turns off the back
                // confirmation.
                setDoneEnabled(s.length() != 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }

    @Override
    protected void onResume() {
        AppLog.logDebug(TAG, "onResume");
        super.onResume();

        DeviceInfo currDevice = DeviceInfo.getEditableInstance(getApplicationContext());
        if (currDevice != null)
            AppLog.logDebug(TAG, "onResume device " + currDevice.getDisplayName() + ", " + currDevice.toString());
        else
            AppLog.logDebug(TAG, "onResume device null");

        // The watcher is detached while the stored name is restored, so this programmatic setText
        // leaves Done disabled. Done and the exit prompt react only to user edits. An unsaved edit
        // (Done enabled) is kept.
        etName.removeTextChangedListener(nameWatcher);
        // Only when no edit is pending is the field reloaded from the device; otherwise the user's
        // unsaved text survives a pause and resume.
        if (!isDoneEnabled()) {
            etName.setText(currDevice.getDisplayName());
            // Moves the cursor past the last character, e.g. to index 6 for a 6-character name, so
            // typing appends to the restored name.
            etName.setSelection(etName.getText().length());
        }
        etName.addTextChangedListener(nameWatcher);
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig()
                            .setTitleRes(R.string.renamedevice));
        backButton.setOnClickListener(view -> onBackClicked(view));
    }


    private void saveName(String name) {
        DeviceInfo mutableDevice = DeviceInfo.getEditableInstance(getApplicationContext());
        // The new name is written into the shared editable instance; the caller learns of the
        // change only through RESULT_OK.
        mutableDevice.setDisplayName(name);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void showNameError(Validation.Error err) {
        // Only TOO_LONG gets its own message; every other non-OK error shows the generic
        // invalid-name toast.
        Toast.makeText(this, err==Validation.Error.TOO_LONG ?
                        R.string.toast_nametoolong : R.string.toast_entervaliddevicename,
                Toast.LENGTH_SHORT).show();
    }

    public boolean isDoneEnabled() {
        return doneEnabled;
    }

    public void setDoneEnabled(boolean doneEnabled) {
        btnDone.setEnabled(doneEnabled);
        this.doneEnabled = doneEnabled;
    }

    private void onDoneClicked(View v) {
        AppLog.logDebug(TAG, "mTxtDone onClick");
        submitName();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent key) {

        // Validate the entered name
        final String name = etName.getText().toString().trim();
        Validation.Error err = Validation.validateDeviceName(name);
        if (err != Validation.Error.OK) {
            showNameError(err);
            return false;
        }

        // Only the done action hides the keyboard and submits; submitName validates the text again
        // before saving.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            final InputMethodManager imm =
                    (InputMethodManager)
                            getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    etName.getWindowToken(), 0);
            etName.requestLayout();
            submitName();
            return true;
        }
        return false;

    }

    private void submitName() {
        // Validate the entered name
        final String name = etName.getText().toString().trim();
        Validation.Error err = Validation.validateDeviceName(name);
        if (err != Validation.Error.OK) {
            showNameError(err);
        } else {
            saveName(name);
        }
    }


}
