package com.telleria.circlehome.ui;

import android.content.Intent;
import android.os.Bundle;

import com.telleria.circlehome.utils.AlertDialogHelper;
import com.tornevan.circle.R;

public class AlertErrorActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get the requested error message to display
		final Intent intent = getIntent();
		// Falls back to the can't-connect message when the caller passes no resource id.
		int errMsg = intent.getIntExtra("com.telleria.circlehome.EXTRA_ERRORMESSAGERESID", R.string.cantconnecttocircle);

        // Show an alert error dialog
		AlertDialogHelper.showErrorAndExit(this, errMsg);
	}

}
