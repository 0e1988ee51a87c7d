/*
 * Contributes a time-limit entry to the platform options list and, when the time-limits feature is
 * off, routes taps on it to a premium screen. onItemSelected appends the entry to the items of the
 * inherited adapter, which must by then be a PlatformOptionsActivity.PlatformAdapter. The premium
 * screen is told which feature to describe through its name, image and description extras, and
 * which activity to go to next. broadcastPlatformOption separately starts the time-limits
 * platform-option action with the platform and its id as extras.
 */
package app.timelimits;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.ui.ListItem;
import com.telleria.circlehome.ui.PlatformOptionsActivity;
import com.telleria.circlehome.ui.PremiumEmptyStateActivity;
import com.telleria.circlehome.ui.RecyclerAdapterItem;
import com.telleria.circlehome.utils.FeatureHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.util.List;

/**
 * Shows the TimeLimits option in the platform options list
 */
public class TimeLimitsPlatformOption extends RecyclerAdapterItem {

	private static final String TAG = "j6.a";

	public TimeLimitsPlatformOption() {
		super();
		// The inherited adapter starts unset and is cast in onItemSelected, so it must be assigned
		// before that call.
		adapter = null;
	}

	@Override
	public void onItemSelected(String actionTriggered) {
		AppLog.logDebug(TAG, "handleInitData enabled=" + isTimeLimitsEnabled());

		// A null action is treated like "On", matched ignoring case; any other action adds
		// nothing.
		if (actionTriggered == null || "On".equalsIgnoreCase(actionTriggered)) {
			List<ListItem> platformItems = ((PlatformOptionsActivity.PlatformAdapter) adapter).getItems();
			ListItem tli = new ListItem(R.string.setatimelimit, 2);
			// Only when the feature is off does the entry get a listener; enabled entries get no
			// click handling here.
			if (!isTimeLimitsEnabled()) {
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPremiumScreen(v.getContext());
					}
				};
				tli.setClickListener(listener);
			}
			platformItems.add(tli);
		}
	}

	/** Returns true if TimeLimits enabled, default value is true */
	private boolean isTimeLimitsEnabled() {
		return FeatureRegistry.isFeatureEnabled(Constants.FEATURE.TIMELIMITS, true);
	}

	private void openPremiumScreen(Context v) {
		String name = v.getResources().getString(R.string.timelimits);
		Intent intent = new Intent(v, PremiumEmptyStateActivity.class);
		intent.putExtra("com.telleria.circlehome.EXTRA_NEXTCLASS", PlatformOptionsActivity.class);
		intent.putExtra("com.telleria.circlehome.EXTRA_FEATURE_NAME", name);
		intent.putExtra("com.telleria.circlehome.EXTRA_FEATURE_IMAGE", R.drawable.image_timelimits_empty);
		intent.putExtra("com.telleria.circlehome.EXTRA_FEATURE_DESCRIPTION", R.string.timelimits_premium);
		// NEW_TASK lets a view's context, which need not be an activity, start this screen;
		// SINGLE_TOP reuses it if it is already on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		v.startActivity(intent);
	}

	public void broadcastPlatformOption(Context ctx, final String platformOption, final String platformOptionValue) {
		Bundle extras = new Bundle();
		extras.putString("com.telleria.circlehome.EXTRA_PLATFORM", platformOption);
		extras.putString("com.telleria.circlehome.EXTRA_PLATFORMID", platformOptionValue);
		FeatureHelper.startFeatureWithExtras(ctx, "com.telleria.circlehome.ACTION_START_TIMELIMITS_PLATFORM_OPTION", extras);
	}

}
