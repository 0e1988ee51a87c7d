/*
 * Backup-flow pairing screen. It turns the neutral button into a cancel button that just closes
 * the screen. It also marks hardware setup as skipped before the parent launches the next screen.
 */
package com.telleria.circlehome.hw.ui.wifibackup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telleria.circlehome.hw.ui.PairWiFiBackupActivity;
import com.tornevan.circle.R;

public class PairWiFiBackupActivityWB extends PairWiFiBackupActivity {
	
    private void onCancelClicked(View view) {
        finish();
    }

    @Override
    protected void launchWithBackup(String cuuid, Class launchClazz) {
    	// The extra goes on this activity's own intent, not a new one, before the parent method
    	// runs.
    	Intent intent = getIntent();
    	intent.putExtra("com.telleria.circlehome.EXTRA_SKIPHWSETUP", true);
    	super.launchWithBackup(cuuid, launchClazz);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, replacing any label and listener the parent gave the button.
        neutralButton.setText(R.string.cancel);
        neutralButton.setOnClickListener(view -> onCancelClicked(view));
    }
    
    
}
