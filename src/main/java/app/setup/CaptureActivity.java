package app.setup;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.io.IOException;

/**
 * Alternative QR scanner, used when the Play services barcode detector is not available. Preview
 * frames from the rear camera are decoded with the zxing QR reader on a background thread, one
 * frame at a time, and each decoded text is handed to parseQrCode until one is accepted.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends AddDeviceScanActivity {
    private static final String TAG = CaptureActivity.class.getCanonicalName();

    private SurfaceView previewView;
    private Camera camera;
    private boolean surfaceReady;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Set once parseQrCode accepts a code; frames are no longer requested until the user scans
     * again.
     */
    private volatile boolean codeAccepted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);
        initViews();
        rescanButton.setOnClickListener(this::onRescanClick);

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
                closeCamera();
            }
        });
    }

    @Override
    protected String getPermissionMessage() {
        return getString(R.string.scan_camera_permission);
    }

    @Override
    protected void onResume() {
        super.onResume();
        decodeThread = new HandlerThread(TAG);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (!hasCameraPermission()) {
            requestCameraPermission();
        } else {
            startCameraSource();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quitSafely();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    /**
     * Opens the rear camera and starts the preview once the camera permission is granted and the
     * preview surface exists; otherwise it waits for the missing one.
     */
    @Override
    protected void startCameraSource() {
        if (!surfaceReady || camera != null) {
            return;
        }
        try {
            camera = openRearCamera();
            if (camera == null) {
                AppLog.logWarning(TAG, "No camera to open");
                return;
            }
            Camera.Parameters params = camera.getParameters();
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(previewView.getHolder());
            camera.startPreview();
            requestFrame();
        } catch (IOException | RuntimeException e) {
            AppLog.logWarningWithThrowable(TAG, "Unable to start the camera", e);
            closeCamera();
        }
    }

    private static Camera openRearCamera() {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return Camera.open(i);
            }
        }
        return Camera.open(0);
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Asks for the next preview frame, which is decoded on the decode thread.
     */
    private void requestFrame() {
        if (camera == null || codeAccepted) {
            return;
        }
        camera.setOneShotPreviewCallback((data, cam) -> {
            Handler handler = decodeHandler;
            if (handler == null || camera == null) {
                return;
            }
            Camera.Size size = cam.getParameters().getPreviewSize();
            handler.post(() -> decodeFrame(data, size.width, size.height));
        });
    }

    private void decodeFrame(byte[] data, int width, int height) {
        String text = null;
        try {
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            text = result.getText();
        } catch (NotFoundException e) {
            // no QR code in this frame
        } catch (ReaderException | IllegalArgumentException e) {
            AppLog.logDebug(TAG, "decode failed: " + e);
        } finally {
            reader.reset();
        }
        if (text != null && !codeAccepted) {
            codeAccepted = parseQrCode(text);
        }
        runOnUiThread(this::requestFrame);
    }

    /**
     * The detected code is on screen, so the preview stops until the user scans again.
     */
    @Override
    protected void onDetectedDeviceShown() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void onRescanClick(View v) {
        codeAccepted = false;
        scanResultsView.setVisibility(View.GONE);
        scanInstructionsView.setVisibility(View.VISIBLE);
        if (camera != null) {
            camera.startPreview();
            requestFrame();
        } else {
            startCameraSource();
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }
}
