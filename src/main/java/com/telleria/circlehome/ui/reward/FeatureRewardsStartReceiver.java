/*
 * Lazily creates one shared receiver and fills the inherited action map with two intent action
 * strings, linking the rewards summary action to RewardSummaryActivity and the rewards create
 * action to RewardCreateActivity.
 */
package com.telleria.circlehome.ui.reward;

import com.telleria.circlehome.logic.features.AbsFeatureStartReceiver;

public class FeatureRewardsStartReceiver extends AbsFeatureStartReceiver {

    private FeatureRewardsStartReceiver() {
    }
    private static FeatureRewardsStartReceiver instance;

    public static FeatureRewardsStartReceiver getInstance() {
        if (instance == null) {
            instance = new FeatureRewardsStartReceiver();
        }
        return instance;
    }

    @Override
    public void initActionMap() {
        mActionMap.put("com.telleria.circlehome.ACTION_START_REWARDS_SUMMARY", RewardSummaryActivity.class);
        mActionMap.put("com.telleria.circlehome.ACTION_START_REWARDS_CREATE", RewardCreateActivity.class);
    }
}
