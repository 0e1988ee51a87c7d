/*
 * Routes app start-up. onCreate finishes at once when this activity is not its task's root and the
 * launch intent is not a deep link. Otherwise startTargetActivity reads the launch extras, builds
 * an explicit intent for DetectCircleActivity, lets AppIntegrations.handleDeepLink adjust it,
 * starts it and finishes. Only one of the supporturl, action or devices extras is honoured,
 * checked in that order.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telleria.circlehome.logic.AppIntegrations;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.core.util.Validation;

/**
 * This class is the first thing launched upon startup.
 */
public class LauncherActivity extends BaseSetupActivity
{
    private static final String TAG = LauncherActivity.class.getName();

	// the main work of the launcher activity is to re-launch the next appropriate activity
	private void startTargetActivity(Class cl, Context context)
	{
		// This is the default target when there are no extras or none match; the branches below
		// may replace it, and setClass later makes whichever intent remains explicit.
		Intent intent = new Intent();
		AppLog.logDebug(TAG,"launcher intent: " + CircleUtils.describeIntent(getIntent()));

		Intent launchIntent = this.getIntent();
		
		Bundle bundle = launchIntent.getExtras();
		if (bundle != null)
		{
			if(bundle.containsKey("supporturl")) 
			{
				String urlPayload = bundle.getString("supporturl");
				AppLog.logTrace(TAG, "launchActivity: urlPayload: " + urlPayload);
				
				// A supporturl extra wins over every other key: the URL is opened and the launcher
				// finishes without starting any activity.
				CircleUtils.openUrl(context, urlPayload);

				finish();
				return;
			}
			else if (bundle.containsKey("action"))
			{
				String payload = bundle.getString("action");
				if(Validation.isNotEmpty(payload))
				{
					AppLog.logTrace(TAG, "intent extras payload: " + payload);
					// The payload is pipe-delimited with the type first, so
					// "location_response|a|b" gives items ["location_response","a","b"]; any other
					// type keeps the default intent.
					String[] items = payload.split("\\|");
					String itemType = items[0];
					if ("location_response".equalsIgnoreCase(itemType)) 
					{
						intent = CircleUtils.buildLocationIntent(items);
						AppLog.logDebug(TAG, "location found in extras of intent");
					} 		
				}
			}
			else if (bundle.containsKey("devices"))
			{
				
				String payload = bundle.getString("devices");
				if(Validation.isNotEmpty(payload))
				{
					intent = new Intent();
					intent.setAction("com.telleria.circlehome.ACTION_NOTIFYDEVICEUPDATED");
					AppLog.logDebug(TAG, "device found in extras of intent");
				}
			}
		}
		
		// Every path that reaches here goes through this, so the chosen action and extras are
		// always delivered to cl.
		intent.setClass(context, cl);
		
		AppIntegrations.handleDeepLink(context, intent, launchIntent);

		startActivity(intent);
		finish();
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        AppLog.logDebug(TAG, "onCreate");

        super.onCreate(savedInstanceState);
		
		AppLog.logDebug(TAG,"Launcher started");

        Context context = getApplicationContext();

        boolean isTaskRoot = isTaskRoot();
        // This call passes a null target only to learn whether the launch intent is a deep link;
        // startTargetActivity calls handleDeepLink again with the real target.
        boolean isDeepLink = AppIntegrations.handleDeepLink(context, null, getIntent());

        AppLog.logDebug(TAG, "onCreate isTaskRoot=" + isTaskRoot);

        if (!isTaskRoot && !isDeepLink)
        {
            finish();
            return;
        }

        AppLog.logDebug(TAG, "set env to default: prod");
		
        startTargetActivity(DetectCircleActivity.class, context);
	}

    @Override
    protected boolean isForcedUpdateExempt()
    {
        return true;
    }

    @Override
    protected boolean isLockDisabledHere() { return true; }
}
