/*
 * Top-level functions that start the device-setup screens from a LoadingBaseActivity, compiled
 * into a JVM class named DeviceSetupLauncher so Java code can call them as static methods.
 * startAddDevicesInstructions opens the instructions screen and passes a fade-in animation id.
 * startQrScan builds a barcode detector, checks whether it is operational, and picks one of two
 * scanner activities to start for a result. Both functions pass the caller's addProfile flag as an
 * extra and set FLAG_ACTIVITY_CLEAR_TOP.
 */
@file:JvmName("DeviceSetupLauncher")

package app.launcher

import android.content.Intent
import app.barcode.BarcodeTrackerFactory
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.ui.devices.AddDevicesInstructionsActivity
import com.telleria.circlehome.utils.AppLog
import app.setup.BarcodeCaptureActivity
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.BarcodeDetector
import app.setup.CaptureActivity
import com.tornevan.circle.R

fun startAddDevicesInstructions(activity: LoadingBaseActivity, addProfile: Boolean) {
    val context= activity.applicationContext
    val intent = Intent()
    // If the target activity is already in the task, the activities above it are finished and it
    // is reused instead of a second copy being stacked.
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
    // Built with default formats; isOperational can be false when the native detection library is
    // not yet available on the device.
    val barcodeDetector: BarcodeDetector = BarcodeDetector.Builder(context)
        .build()
    val barcodeFactory = BarcodeTrackerFactory(context)
    barcodeDetector.setProcessor(
        MultiProcessor.Builder(barcodeFactory).build()
    )

    val intent = Intent()
    intent.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP
    // Propagate the addProfile flag
    intent.putExtra(
        "com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG",
        addProfile
    )
    // When the detector is not operational, the zxing CaptureActivity is launched instead. Both
    // screens get the same flags and extra.
    if (!barcodeDetector.isOperational) {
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
    // Both scanners use request code 67, so the caller's onActivityResult matches that one code
    // whichever scanner ran.
    activity.startActivityForResult(
        intent,
        67
    )
}
