/*
 * Tells the user the router is compatible but the feature is off, and offers to turn it on. The
 * action button reads two stored settings. A DeviceMode other than "0" opens a warning dialog:
 * retry goes to DetectNGActivity and cancel goes to CrossroadsActivity, and both finish this
 * screen. If the mode is "0" but the DNS flag is "1", a warning must be confirmed before
 * NGLoginActivity opens; if neither holds, login opens directly. The link button and the back key
 * both lead to CrossroadsActivity.
 */
package com.telleria.circlehome.ui.router;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.telleria.circlehome.model.CircleDbHelper;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.ob.CrossroadsActivity;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.tornevan.circle.R;

import database.DbHelper;

public class RouterCircleDisabledActivity extends RouterBaseActivity {
	
	@Override
	protected void setupViews() {
		imageView.setImageResource(R.drawable.img_routercircledisabled);
		
		// NOTE: Update the image height, centered
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // The fixed height of 152 dp is converted to pixels, so it tracks screen density; the
        // image is centered within its LinearLayout parent.
        int heightPx = (int) UiHelper.dpToPx(getApplicationContext(), 152);
        params.height = heightPx;
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        imageView.requestLayout();
		
        titleView.setText(R.string.router_compatible);
        messageView.setText(R.string.router_compatible_msg);
        actionButton.setText(R.string.enablecircle);
        linkButton.setText(R.string.nothanks);
        
        // Only the action button and the link button are used on this screen; the other two are
        // removed from the layout.
        primaryButton.setVisibility(View.GONE);
        tertiaryButton.setVisibility(View.GONE);
		
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Context appCtx = getApplicationContext();
				DbHelper dbHelper = CircleDbHelper.getOrCreate(appCtx);
				// A missing DeviceMode setting does not equal "0", so it counts as a non-default
				// mode and brings up the warning. A missing DNS flag counts as off.
				boolean isDefaultMode = "0".equals(dbHelper.getSetting("DeviceMode"));
				boolean openDnsEnabled = "1".equals(dbHelper.getSetting("OpenDNSEnabled"));
				if (!isDefaultMode) {
					// NOTE: Show router mode warning dialog
		    		AlertDialogHelper.showAlertWithButtons(
		    				RouterCircleDisabledActivity.this, 
		    				R.string.routermodewarning,  
		    				R.string.routermodewarning_msg,   
		    				R.string.tryagain, R.string.cancel, 
		    				new DialogInterface.OnClickListener() {
		
		    					public void onClick(DialogInterface dialog, int which) {
		    						// Launch DetectNGActivity
		            				Intent i = new Intent();
		            				i.setClass(appCtx, DetectNGActivity.class);
		            				// CLEAR_TOP removes any activities above an existing
		            				// DetectNGActivity in the task; finish then also closes this
		            				// screen.
		            				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            				startActivity(i);
		    						finish();
		    					}
		    				},
		    				new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog, int which) {
		    						// Launch CrossroadsActivity
		            				Intent i = new Intent();
		            				i.setClass(appCtx, CrossroadsActivity.class);
		            				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            				startActivity(i);
		    						finish();
		    					}
		    				}
		    		);
				} else if (openDnsEnabled) {
					AlertDialogHelper.showAlertWithButtons(
							RouterCircleDisabledActivity.this,
		    				R.string.opendnswarning,
		    				R.string.opendnswarning_msg,
		    				R.string.continue_txt,
		    				R.string.cancel,
		    				new DialogInterface.OnClickListener() {
		    					
		    					// Continue opens login but does not finish this screen, so back
		    					// from login returns here.
		    					public void onClick(DialogInterface dialog, int which) {
		    						Intent i = new Intent();
				            		i.setClass(getApplicationContext(), NGLoginActivity.class);
				            		startActivity(i);
		    					}
		    				},
		    				new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog, int which) {
		    						dialog.dismiss();
		    					}
		    				}
					);
				} else {
					Intent i = new Intent();
            		i.setClass(getApplicationContext(), NGLoginActivity.class);
            		startActivity(i);
				}
			}
		});
		
		linkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link reuses the back handling, so both paths land on the same screen.
				onBackPressed();
			}
		});

	}
	
    @Override
    public void onBackPressed() {
        // Without a call to super, this screen is not finished here. CLEAR_TOP removes it only
        // when CrossroadsActivity is already below it in the task.
        Intent homeIntent = new Intent();
        homeIntent.setClass(getApplicationContext(), CrossroadsActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }
}
