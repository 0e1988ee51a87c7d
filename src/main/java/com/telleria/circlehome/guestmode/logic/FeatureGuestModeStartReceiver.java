/*
 * A single, lazily created receiver that registers one start action in the action map inherited
 * from AbsFeatureStartReceiver, mapping the start-guest-mode action string to GuestModeActivity;
 * the private constructor leaves getInstance as the only way to obtain it.
 */
package com.telleria.circlehome.guestmode.logic;

import com.telleria.circlehome.guestmode.ui.GuestModeActivity;
import com.telleria.circlehome.logic.features.AbsFeatureStartReceiver;

public class FeatureGuestModeStartReceiver extends AbsFeatureStartReceiver {

    private static FeatureGuestModeStartReceiver instance = null;

    private FeatureGuestModeStartReceiver() {
    }

    public static FeatureGuestModeStartReceiver getInstance() {
        if (instance == null) {
            instance = new FeatureGuestModeStartReceiver();
        }
        return instance;
    }

    @Override
    public void initActionMap() {
        mActionMap.put("com.telleria.circlehome.ACTION_START_GUESTMODE", GuestModeActivity.class);
    }
}
