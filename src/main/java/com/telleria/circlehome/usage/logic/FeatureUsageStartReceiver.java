/*
 * A single shared receiver that fills the inherited mActionMap so the usage start action opens
 * UsageActivity; getInstance creates it lazily on first call.
 */
package com.telleria.circlehome.usage.logic;

import com.telleria.circlehome.logic.features.AbsFeatureStartReceiver;
import com.telleria.circlehome.usage.ui.UsageActivity;

public class FeatureUsageStartReceiver extends AbsFeatureStartReceiver {
	private static FeatureUsageStartReceiver instance;
	private FeatureUsageStartReceiver(){}
	public static FeatureUsageStartReceiver getInstance(){
		if (instance == null)
			instance = new FeatureUsageStartReceiver();
		return instance;
	}

	@Override
	public void initActionMap() {
		mActionMap.put("com.telleria.circlehome.ACTION_STARTUSAGE", UsageActivity.class);
	}
}
