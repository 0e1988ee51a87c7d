/*
 * Lazily creates one shared receiver whose action map links the start-home-filter action string to
 * HomeFilterSettingsActivity. initActionMap puts that pair into the inherited mActionMap.
 */
package com.telleria.circlehome.filter.logic;

import com.telleria.circlehome.hw.ui.HomeFilterSettingsActivity;
import com.telleria.circlehome.logic.features.AbsFeatureStartReceiver;

public class FeatureHomeFilterStartReceiver extends AbsFeatureStartReceiver {

    /* SINGLETON */
    private static FeatureHomeFilterStartReceiver instance = null;

    private FeatureHomeFilterStartReceiver() {
    }

    /**
     * The first call builds the instance and later calls reuse it. The private constructor leaves
     * this method as the only way to get a receiver.
     */
    public static FeatureHomeFilterStartReceiver getInstance() {
        if (instance == null) {
            instance = new FeatureHomeFilterStartReceiver();
        }
        return instance;
    }

    /**
     * Inits the action map.
     */
    @Override
    public void initActionMap() {
        mActionMap.put("com.telleria.circlehome.ACTION_STARTHOMEFILTER", HomeFilterSettingsActivity.class);
    }

}
