/*
 * Shows a device pairing code and keeps it fresh. Each request runs a CodeRequestTask on a new
 * QueueTaskRunner. The task blocks in awaitResult until the CircleMediator callback fires and
 * writes the code into codeView, then onPostExecute starts a 61-second countdown whose finish
 * calls requestCode again, so requests repeat for as long as the screen lives. Each tick also
 * updates the timer text and checks connectivity, with errorShown allowing only one open offline
 * alert at a time. onDestroy cancels the latest timer.
 */
package com.telleria.circlehome.ui.ob.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.control.FragmentTaskRunner;
import app.control.QueueTaskRunner;
import app.network.NetworkUtils;
import app.ui.bottomsheet.Task;

import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.tornevan.circle.R;
import com.tornevan.circlego.net.CircleMediator;

import java.lang.ref.WeakReference;

/**
 * Activity which shows a device pairing code, requesting a new one whenever its timer runs out.
 */
@SuppressLint("StaticFieldLeak")
public class ShowCodeActivity extends DeviceRegistrationActivity {

    /**
     * True while the offline alert is open: it is set when the alert is shown, cleared by the
     * alert's OK button, and reset in onCreate.
     */
    private boolean errorShown;

    private TextView codeView;
    private TextView timerView;

    /**
     * The countdown to the next code, cancelled when the screen goes.
     */
    private CountDownTimer codeTimer;

    private void updateTimer(long seconds) {
        timerView.setText(UiHelper.replaceResourceText(this.getApplicationContext(),
                R.string.newcode_timer,
                R.string.textreplace_time, String.valueOf(seconds)));
    }

    private void requestCode() {

        // The timer text reads 0 while a new code is being fetched.
        updateTimer(0);
        CodeRequestTask task = new CodeRequestTask(this.getApplicationContext());
        FragmentTaskRunner runner = new QueueTaskRunner();
        runner.addTask(task);
        runner.executeForActivity(this);
    }

    @Override
    protected void initViews() {
        // The toolbar's done slot is labelled cancel and closes the screen, standing in for the
        // hidden back button.
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig().setTitleRes(R.string.devicecode)
                .setDoneRes(R.string.cancel));
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setVisibility(View.GONE);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        errorShown = false;
        codeView = findViewById(R.id.txtCode);
        timerView = findViewById(R.id.txtCodeTime);
        requestCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from requesting another code after the screen is gone. Only
        // the most recent timer is held, since each cycle assigns a new one.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_userob_showcode;
    }

    /**
     * Task to request a pairing code via Circle mediator.
     */
    private class CodeRequestTask extends Task<Boolean> {

        private WeakReference<Context> contextRef;

        public CodeRequestTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(Void... arg) {

            Context appContext = contextRef.get();
            CircleMediator.requestPairingCode(appContext, new CircleMediator.CircleMediatorCallback() {

                @Override
                public void onResult(String pairingCode) {
                    // result and callbackReceived are Task fields. doInBackground returns result
                    // after awaitResult.
                    result = true;
                    callbackReceived = true;
                    codeView.setText(pairingCode);
                }

                @Override
                public void onError(String error) {
                    callbackReceived = true;
                    // The error path also sets result to true, so onPostExecute starts the refresh
                    // timer and a new code is requested when it runs out, just as after a success.
                    // codeView keeps its previous text.
                    result = true;
                }
            });
            awaitResult();
            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // With false, no timer starts and no further code is requested.
            if (success) {

                // start a timer to refresh the code
                codeTimer = new CountDownTimer(61000, 1000) {
                    @Override
                    public void onFinish() {
                        requestCode();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        long seconds = millisUntilFinished / 1000;
                        updateTimer(seconds);

                        // if no Internet, show an alert once until it is dismissed
                        if (!NetworkUtils.isInternetAvailable(getApplicationContext())
                                && !errorShown) {
                            errorShown = true;
                            AlertDialogHelper.showAlertWithButtons(ShowCodeActivity.this,
                                    R.string.msg_error, R.string.kidcode_error,
                                    R.string.ok, R.string.empty,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            errorShown = false;
                                        }
                                    }, null);
                        }
                    }
                }.start();
            }
        }
    }
}
