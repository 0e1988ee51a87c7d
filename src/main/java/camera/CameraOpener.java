package camera;

import android.hardware.Camera;
import android.util.Log;

import com.google.zxing.client.android.camera.open.CameraFacing;

/**
 * This class opens the {@link Camera} in services supporting {@link Camera}
 */
public final class CameraOpener {
    private static final String TAG = "qb.b";

    /**
     * Opens the requested camera with {@link Camera#open(int)}, if one exists.
     *
     * @param requestedCameraId camera ID of the camera to use. A negative value means "no
     * preference", in which case a rear-facing camera is returned if possible or else any camera
     * @return handle to {@link OpenCamera} that was opened, or {@code null} if none could be opened
     */
    public static OpenCamera open(int requestedCameraId) {
        // With zero cameras this returns null before any CameraInfo lookup is made.
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            Log.w(TAG, "No cameras!");
            return null;
        }

        // A negative id means no preference; zero or more is taken literally, even when out of
        // range.
        boolean explicitRequest = requestedCameraId >= 0;

        Camera.CameraInfo selectedCameraInfo = null;
        int index;
        if (explicitRequest) {
            index = requestedCameraId;
            // An id at or past numCameras leaves selectedCameraInfo null and index out of range;
            // the open step below turns that into a null result.
            if (index < numCameras) {
                selectedCameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, selectedCameraInfo);
            }
        } else {
            index = 0;
            // Select a rear-facing camera if no explicit camera requested
            while (index < numCameras) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
                // The facing int is used as an ordinal into CameraFacing, so the enum order must
                // match the platform constants (back 0, front 1).
                if (CameraFacing.values()[cameraInfo.facing] == CameraFacing.BACK) {
                    selectedCameraInfo = cameraInfo;
                    break;
                }
                index++;
            }
        }

        Camera camera;
        // True either for an in-range explicit request or when the scan found a back camera.
        if (index < numCameras) {
            Log.i(TAG, "Opening camera #" + index);
            camera = Camera.open(index);
        } else {
            if (explicitRequest) {
                Log.w(TAG, "Requested camera does not exist: " + requestedCameraId);
                camera = null;
            } else {
                Log.i(TAG, "No camera facing " + CameraFacing.BACK + "; returning camera #0");
                camera = Camera.open(0);
                selectedCameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, selectedCameraInfo);
            }
        }

        // A null here covers the nonexistent explicit request; on every other path
        // selectedCameraInfo has been filled.
        if (camera == null) {
            return null;
        }

        return new OpenCamera(index, camera, CameraFacing.values()[selectedCameraInfo.facing],
                selectedCameraInfo.orientation);
    }
}
