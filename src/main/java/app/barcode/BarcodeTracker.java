package app.barcode;

import android.content.Context;
import android.content.Intent;

import com.telleria.circlehome.utils.AppLog;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

import java.util.HashSet;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Broadcasts each newly detected barcode, at most once per tracking id.
 */
class BarcodeTracker extends Tracker<Barcode> {
    private static final String TAG = "j8.a";
    private Context context;
    /**
     * Ids already broadcast. It only grows for this tracker's lifetime.
     */
    private HashSet<Integer> trackedIds = null;

    BarcodeTracker(Context context) {
        this.context = context;
        trackedIds = new HashSet<>();
    }

    /** Sends a broadcast for a newly detected item unless one was already sent for its id. */
    @Override
    public void onNewItem(int i, Barcode item) {
        AppLog.logDebug(TAG, "onNewItem " + i + ", " + item.rawValue);
        // An id seen before returns early, so each id is broadcast at most once per tracker.
        if (trackedIds.contains(i)) {
            AppLog.logDebug(TAG, "Already sent intent for id " + i);
            return;
        }
        // send broadcast intent for code detected
        Intent barcodeDetected = new Intent();
        barcodeDetected.setAction("com.telleria.circlehome.ACTION_BARCODE_DETECTED");
        barcodeDetected.putExtra("com.telleria.circlehome.EXTRA_RAWVALUE", item.rawValue);
        context.sendBroadcast(barcodeDetected);
        // The id is recorded only after sendBroadcast returns. If that call throws, a later
        // onNewItem for the id tries again.
        trackedIds.add(i);
    }

    /** Logs an update of the tracked item. */
    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
        AppLog.logDebug(TAG, "onUpdate " + detectionResults + ", " + item.rawValue);
    }

    /**
     * Neither onDone nor onMissing removes ids, so a barcode that reappears under a known id is
     * not broadcast again.
     */
    @Override
    public void onDone() { }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) { }

}
