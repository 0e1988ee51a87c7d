/*
 * Toolbar screen using the activity_profile_setup_landing layout, whose subclasses supply the
 * first FeatureListFragment.
 */
package com.telleria.circlehome.ui;

import android.os.Bundle;

import app.setup.FeatureListFragment;
import com.tornevan.circle.R;

/**
 * Adds the landing fragment from createLandingFragment into featureListContainer when
 * onCreate runs without saved state.
 */
public abstract class ProfileSetupLandingActivity extends ToolbarActivity {
    private void addLandingFragment() {
        FeatureListFragment fragment = createLandingFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.featureListContainer, fragment)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the fragment manager restores the fragment added earlier. Adding here
        // again would put a second copy into the container.
        if (savedInstanceState == null) {
            addLandingFragment();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profile_setup_landing;
    }

    public abstract FeatureListFragment createLandingFragment();
}
