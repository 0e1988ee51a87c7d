/*
 * Lazily created singleton receiver that maps the dashboard start action to DashboardActivity in
 * its inherited action map.
 */
package com.telleria.circlehome.dashboard;

import com.telleria.circlehome.logic.features.AbsFeatureStartReceiver;

public class FeatureDashboardStartReceiver extends AbsFeatureStartReceiver {

	private static FeatureDashboardStartReceiver instance;

	private FeatureDashboardStartReceiver() {}

	/**
	 * The first call creates the instance, and later calls return that same one.
	 */
	public static FeatureDashboardStartReceiver getInstance() {
		if (instance == null) {
			instance = new FeatureDashboardStartReceiver();
		}
		return instance;
	}


	@Override
	public void initActionMap() {
		mActionMap.put("com.telleria.circlehome.ACTION_START_DASHBOARD", DashboardActivity.class);
	}
}
