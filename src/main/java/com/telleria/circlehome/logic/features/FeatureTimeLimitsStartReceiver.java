/*
 * Lazily created single receiver for the time-limits feature. The base class calls initActionMap
 * on every broadcast and then starts the activity mapped to the received action, so two time-limit
 * start actions open their activities.
 */
package com.telleria.circlehome.logic.features;

import com.telleria.circlehome.ui.timelimits.SetTimeLimitActivity;
import com.telleria.circlehome.ui.timelimits.TimeLimitsActivity;

public class FeatureTimeLimitsStartReceiver extends AbsFeatureStartReceiver {
    private static FeatureTimeLimitsStartReceiver instance;

    private FeatureTimeLimitsStartReceiver() {
    }

    public static FeatureTimeLimitsStartReceiver getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new FeatureTimeLimitsStartReceiver();
        }
        return instance;
    }

    @Override
    /**
     * Maps the time limits start actions to the activities they launch
     */
    public void initActionMap() {
        // put replaces existing keys, so refilling the map on every broadcast keeps it at two
        // entries.
        mActionMap.put("com.telleria.circlehome.ACTION_START_TIMELIMITS_PROFILE", TimeLimitsActivity.class);
        mActionMap.put("com.telleria.circlehome.ACTION_START_TIMELIMITS_PLATFORM_OPTION", SetTimeLimitActivity.class);
    }

}
