/*
 * Gives a multi-processor a new tracker per reported barcode, built from the stored context; each
 * tracker keeps its own set of already-broadcast ids.
 */
package app.barcode;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;

import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private Context context;

    public BarcodeTrackerFactory(Context ctx) {
        this.context = ctx;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeTracker(context);
    }
}
