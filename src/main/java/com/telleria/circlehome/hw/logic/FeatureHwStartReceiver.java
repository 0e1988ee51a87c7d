/*
 * A single, lazily created receiver whose only registered action maps the start-hardware action
 * string to StartHWOBActivity in the action map inherited from AbsFeatureStartReceiver; the
 * private constructor leaves getInstance as the only way in.
 */
package com.telleria.circlehome.hw.logic;

import com.telleria.circlehome.hw.ui.StartHWOBActivity;
import com.telleria.circlehome.logic.features.AbsFeatureStartReceiver;

public class FeatureHwStartReceiver extends AbsFeatureStartReceiver {

    private static FeatureHwStartReceiver instance = null;

    private FeatureHwStartReceiver() {
    }

    public static FeatureHwStartReceiver getInstance() {
        if (instance == null) {
            instance = new FeatureHwStartReceiver();
        }
        return instance;
    }

    @Override
    public void initActionMap() {
        mActionMap.put("com.telleria.circlehome.ACTION_START_HW", StartHWOBActivity.class);
    }
}
