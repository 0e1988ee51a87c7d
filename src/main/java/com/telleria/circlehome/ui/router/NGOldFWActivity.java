package com.telleria.circlehome.ui.router;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;

import screens.InfoScreenActivity;

/**
 * Info screen for routers with outdated firmware. The primary button goes to login, the secondary
 * one leaves this screen, and the link opens the help page.
 */
public class NGOldFWActivity extends InfoScreenActivity {
	
	@Override
	protected void setupViews() {
		imageView.setImageResource(R.drawable.img_ng_oldfw);
		titleView.setText(R.string.routerfwoutofdate_title);
        messageView.setText(R.string.routerfwoutofdate_msg);
		primaryButton.setText(R.string.yesplease_exclamation);
		secondaryButton.setText(R.string.nothanks);
		linkButton.setText(R.string.whatiscircle);
		
		primaryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getApplicationContext(), NGLoginActivity.class);
				i.putExtra("com.telleria.circlehome.EXTRA_MESSAGE", true);
				startActivity(i);
			}
		});
		
		secondaryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		linkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleUtils.openUrl(getApplicationContext(), "http://help.vendor.example");
			}
		});
	}
	
    /**
     * Back is overridden with an empty body, so the system back key leaves this screen open.
     */
    @Override
    public void onBackPressed() {
    	// Disable onBackPressed
    }
}
