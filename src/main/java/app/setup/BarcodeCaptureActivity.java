package app.setup;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.io.IOException;

import app.barcode.BarcodeTrackerFactory;

/**
 * Primary QR scanner, built on the Play services barcode detector. BarcodeTracker reports each
 * newly seen code as an ACTION_BARCODE_DETECTED broadcast; the codes are handed to parseQrCode
 * until one is accepted. When the detector is not operational, the alternative scanner
 * (CaptureActivity) takes over.
 */
public class BarcodeCaptureActivity extends AddDeviceScanActivity {
    private static final String TAG = BarcodeCaptureActivity.class.getCanonicalName();

    private SurfaceView previewView;
    private CameraSource cameraSource;
    private boolean surfaceReady;
    private boolean cameraRunning;
    /**
     * Set once parseQrCode accepts a code; later codes are ignored until the user scans again.
     */
    private boolean codeAccepted;

    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String rawValue = intent.getStringExtra("com.telleria.circlehome.EXTRA_RAWVALUE");
            if (codeAccepted || rawValue == null) {
                return;
            }
            codeAccepted = parseQrCode(rawValue);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);
        initViews();
        rescanButton.setOnClickListener(this::onRescanClick);

        Context context = getApplicationContext();
        BarcodeDetector detector = new BarcodeDetector.Builder(context)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        detector.setProcessor(new MultiProcessor.Builder<>(new BarcodeTrackerFactory(context)).build());
        if (!detector.isOperational()) {
            AppLog.logWarning(TAG, "barcode detector not operational, using the alternative scanner");
            detector.release();
            openAlternativeScanner();
            return;
        }
        cameraSource = new CameraSource.Builder(context, detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .build();

        previewView = findViewById(R.id.preview);
        previewView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                surfaceReady = true;
                if (hasCameraPermission()) {
                    startCameraSource();
                }
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                surfaceReady = false;
                stopCameraSource();
            }
        });
    }

    /**
     * Opens the zxing-based scanner with this screen's extras and closes this one, so back from
     * the alternative scanner does not return here.
     */
    protected void openAlternativeScanner() {
        Intent intent = new Intent(getIntent());
        intent.setClass(getApplicationContext(), CaptureActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected String getPermissionMessage() {
        return getString(R.string.scan_camera_permission);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.telleria.circlehome.ACTION_BARCODE_DETECTED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(barcodeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(barcodeReceiver, filter);
        }
        if (!hasCameraPermission()) {
            requestCameraPermission();
        } else if (!codeAccepted) {
            startCameraSource();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(barcodeReceiver);
        stopCameraSource();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * Starts the preview and detection once the camera permission is granted and the preview
     * surface exists; otherwise it waits for the missing one.
     */
    @Override
    protected void startCameraSource() {
        if (cameraSource == null || !surfaceReady || cameraRunning) {
            return;
        }
        try {
            cameraSource.start(previewView.getHolder());
            cameraRunning = true;
        } catch (IOException | SecurityException e) {
            AppLog.logWarningWithThrowable(TAG, "Unable to start camera source", e);
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void stopCameraSource() {
        if (cameraSource != null && cameraRunning) {
            cameraSource.stop();
        }
        cameraRunning = false;
    }

    /**
     * The detected code is on screen, so the preview stops until the user scans again.
     */
    @Override
    protected void onDetectedDeviceShown() {
        stopCameraSource();
    }

    private void onRescanClick(View v) {
        codeAccepted = false;
        scanResultsView.setVisibility(View.GONE);
        scanInstructionsView.setVisibility(View.VISIBLE);
        startCameraSource();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }
}
