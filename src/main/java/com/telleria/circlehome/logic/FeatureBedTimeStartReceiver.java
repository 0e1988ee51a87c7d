/*
 * Lazily created singleton whose action map sends the bed-time start action to
 * BedTimeSummaryActivity. The map itself is inherited from AbsFeatureStartReceiver.
 */
package com.telleria.circlehome.logic;

import com.telleria.circlehome.logic.features.AbsFeatureStartReceiver;
import com.telleria.circlehome.ui.BedTimeSummaryActivity;

public class FeatureBedTimeStartReceiver extends AbsFeatureStartReceiver {

    private static FeatureBedTimeStartReceiver instance = null;
    
    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private FeatureBedTimeStartReceiver() {
    	super();
    }
    
    public static FeatureBedTimeStartReceiver getInstance() {
	    if (instance == null) {
	        instance = new FeatureBedTimeStartReceiver();
	    }
	    return instance;
    }

    @Override
    public void initActionMap() {
    	mActionMap.put("com.telleria.circlehome.ACTION_STARTBEDTIME", BedTimeSummaryActivity.class);
	}
}
