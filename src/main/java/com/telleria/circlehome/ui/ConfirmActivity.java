/*
 * Shows a message, and optionally a title, taken from intent extras, and closes with RESULT_OK
 * when the button is pressed. The app lock is switched off both through isLockDisabledHere and the
 * lockCheckEnabled field.
 */
package com.telleria.circlehome.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tornevan.circle.R;

/**
 * generic confirmation activity
 */
public class ConfirmActivity extends BaseActivity {


    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private Intent intent;
    private String title;
    private String message;

    @Override
    protected boolean isLockDisabledHere() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        lockCheckEnabled = false;

        intent = getIntent();
        message = intent.getStringExtra("com.telleria.circlehome.EXTRA_MESSAGE");
        title = intent.getStringExtra("com.telleria.circlehome.EXTRA_TITLE");

        confirmButton = (Button) findViewById(R.id.btnConfirmOK);
        messageView = (TextView) findViewById(R.id.txtConfirmMessage);
        titleView = (TextView) findViewById(R.id.txtConfirmTitle);

        messageView.setText(message);
        if (title != null) {
            titleView.setText(title);
        } else {
            // A missing title shows the empty string resource, so no old text is left in the view.
            titleView.setText(R.string.empty);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 19 finishes this screen with RESULT_OK. Results for any other request
        // code are ignored and the screen stays open.
        switch (requestCode) {
            case 19:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }


}
