@file:JvmName("DeviceSetupLauncher")

package app.launcher

import android.content.Intent
import app.barcode.BarcodeTrackerFactory
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.ui.devices.AddDevicesInstructionsActivity
import com.telleria.circlehome.utils.AppLog
import com.google.android.gms.samples.vision.barcodereader.BarcodeCaptureActivity
import com.google.android.gms.vision.MultiProcessor
import com.google.zxing.client.android.CaptureActivity
import com.tornevan.circle.R
import p8.b_2

/**
 * Opens the add-devices instructions screen, passing a fade-in animation resource and the
 * addProfile flag as extras.
 */
fun startAddDevicesInstructions(activity: LoadingBaseActivity, addProfile: Boolean) {
    val context= activity.applicationContext
    val intent = Intent()
    // If the target activity is already in the task, the activities above it are cleared instead
    // of a second copy being stacked.
    intent.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP
    intent.putExtra(
        "com.telleria.circlehome.EXTRA_INANIM",
        R.anim.fadein
    )
    // Propagate the addProfile flag
    intent.putExtra(
        "com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG",
        addProfile
    )
    intent.setClass(
        context,
        AddDevicesInstructionsActivity::class.java
    )
    activity.startActivity(intent)
}

fun startQrScan(activity: LoadingBaseActivity,  addProfile: Boolean) {
    val context= activity.applicationContext
    val barcodeDetector: b_2 = b_2.a_2(context)
        .a()
    val barcodeFactory = BarcodeTrackerFactory(context)
    barcodeDetector.e(
        MultiProcessor.Builder(barcodeFactory).build()
    )

    val intent = Intent()
    intent.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP
    // Propagate the addProfile flag
    intent.putExtra(
        "com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG",
        addProfile
    )
    // When b() returns false, the zxing CaptureActivity is launched instead. Both screens get the
    // same flags and extra.
    if (!barcodeDetector.b()) {
        AppLog.logWarning("AbsLocalVPNUtils", "startQRScanActivity use backup scanner")
        intent.setClass(
            context,
            CaptureActivity::class.java
        )
    } else {
        AppLog.logDebug(
            "AbsLocalVPNUtils",
            "startQRScanActivity use primary scanner"
        )
        intent.setClass(
            context,
            BarcodeCaptureActivity::class.java
        )
    }
    // The result comes back to the activity's onActivityResult under request code 67, so its
    // handler must check that same value.
    activity.startActivityForResult(
        intent,
        67
    )
}
