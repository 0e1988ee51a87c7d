/*
 * Lazily creates one shared receiver whose action map links the start-filter action string to
 * FilterSettingsActivity. initActionMap adds that pair to the inherited mActionMap.
 */
package com.telleria.circlehome.filter.logic;

import com.telleria.circlehome.filter.ui.FilterSettingsActivity;
import com.telleria.circlehome.logic.features.AbsFeatureStartReceiver;

public class FeatureFilterStartReceiver extends AbsFeatureStartReceiver {

    /* SINGLETON */
    private static FeatureFilterStartReceiver instance = null;

    private FeatureFilterStartReceiver() {
    }

    /**
     * After the first call, each call returns the same object, and the private constructor means
     * no other class can build another one.
     */
    public static FeatureFilterStartReceiver getInstance() {
        if (instance == null) {
            instance = new FeatureFilterStartReceiver();
        }
        return instance;
    }

    /**
     * Inits the action map.
     */
    @Override
    public void initActionMap() {
        mActionMap.put("com.telleria.circlehome.ACTION_STARTFILTER", FilterSettingsActivity.class);
    }

}
