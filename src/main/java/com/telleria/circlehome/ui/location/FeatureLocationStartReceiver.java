/*
 * A singleton that maps the start-location action to the screen it opens. When the current profile
 * has more than one go device it opens the device selector; otherwise it opens the map screen
 * directly. The count is read each time initActionMap runs.
 */
package com.telleria.circlehome.ui.location;

import com.telleria.circlehome.logic.features.AbsFeatureStartReceiver;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.ui.CircleHomeApplication;

public class FeatureLocationStartReceiver extends AbsFeatureStartReceiver {
    private static FeatureLocationStartReceiver instance = null;
    private FeatureLocationStartReceiver() {}
    public static FeatureLocationStartReceiver getInstance() {
        if(instance == null) {
            instance = new FeatureLocationStartReceiver();
        }
        return instance;
    }
    @Override
    public void initActionMap() {
        //Define actions to screens:
        //For activities (must be added as well in AndroidManifest)
        CircleProfile p = CircleProfile.getEditableInstance(CircleHomeApplication.appContext);
        int goDevices = p.getGoDeviceCount();
        // A count of 0 or 1 maps to MapsActivity; a count of 2 or more maps to
        // DeviceSelectorActivity.
        Class devClass = goDevices > 1 ? DeviceSelectorActivity.class : MapsActivity.class;
        mActionMap.put("com.telleria.circlehome.ACTION_STARTLOCATION", devClass);
    }
}
