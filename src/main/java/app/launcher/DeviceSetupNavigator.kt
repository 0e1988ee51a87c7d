/*
 * Object facade whose two methods forward their arguments unchanged to the package's top-level
 * launcher functions.
 */
package app.launcher

import com.telleria.circlehome.ui.LoadingBaseActivity

object DeviceSetupNavigator {

    fun openQrScan(activity: LoadingBaseActivity, addProfile: Boolean) {
        startQrScan(activity,addProfile)
    }

    fun openAddDevicesInstructions(activity: LoadingBaseActivity,addProfile: Boolean) {
        startAddDevicesInstructions(activity,addProfile)
    }
}
