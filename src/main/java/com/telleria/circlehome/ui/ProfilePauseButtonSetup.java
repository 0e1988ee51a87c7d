package com.telleria.circlehome.ui;

import android.app.Activity;
import android.widget.Button;

import com.telleria.circlehome.ui.profile.ProfileActivity;
import com.tornevan.circle.R;

/*
Applies the pause button decor on the given activity's pause button.
 */
public class ProfilePauseButtonSetup extends ActivityAware  {

    /**
     * If the activity's layout has no btnProfilePause, btnPause is null and is passed on as is.
     */
    @Override
    public void setActivity(Activity activity) {
        // check and fix pause button style
        final Button btnPause = activity.findViewById(R.id.btnProfilePause);
        UiHelper.setupPauseButton(activity.getApplicationContext(), btnPause, ProfileActivity.class);
    }

}
