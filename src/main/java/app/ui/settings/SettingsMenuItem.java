/*
 * Shows or hides the trManage settings entry in the given activity according to the SETTINGS
 * feature flag; when it is shown, tapping it swaps in a CircleListFragment for section 3.
 */
package app.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.ui.ActivityAware;
import com.telleria.circlehome.ui.HomeActivity;
import com.tornevan.circle.R;

import app.circlelist.CircleListFragment;

import logging.Logger;

public abstract class SettingsMenuItem extends ActivityAware {

    private static final String TAG = "i6.a";

    @Override
    public void setActivity(final Activity activity) {
        final boolean enabled = FeatureRegistry.isFeatureEnabled(Constants.FEATURE.SETTINGS, true);
        Logger.a(TAG, "enabled=" + enabled);
        // The passed activity's layout must contain trManage, since the view is used without a
        // null check.
        final TextView trManage = (TextView) activity.findViewById(R.id.trManage);
        if (enabled) {
            trManage.setVisibility(View.VISIBLE);
            trManage.setText(R.string.title_settings);
            trManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast needs the activity to be a HomeActivity; it runs only on click, so
                    // any other activity type fails then rather than at setup.
                    HomeActivity homeActivity = (HomeActivity) activity;
                    CircleListFragment fragment = new CircleListFragment();
                    Bundle args = new Bundle();
                    // The section number in the arguments matches the index passed to
                    // switchFragment.
                    args.putInt("section_number", 3);
                    fragment.setArguments(args);
                    homeActivity.switchFragment(3, fragment);
                }
            });
        } else {
            trManage.setVisibility(View.GONE);
        }
    }
}
