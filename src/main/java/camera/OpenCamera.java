/*
 * Immutable holder for an opened legacy Camera, the index it was opened at, its facing and its
 * orientation; CameraOpener builds one after choosing the index.
 */
package camera;

import android.hardware.Camera;

import com.google.zxing.client.android.camera.open.CameraFacing;

/**
 * Encapsulates an instance of {@link Camera} from the deprecated camera API.
 */
public final class OpenCamera {
    private final int cameraId;
    private final Camera camera;
    private final CameraFacing facing;
    private final int orientation;

    public OpenCamera(int cameraId, Camera camera, CameraFacing facing, int orientation) {
        this.cameraId = cameraId;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        // cameraId has no getter and is read only here; for example, index 0 facing BACK at 90
        // gives "Camera #0 : BACK,90".
        return "Camera #" + cameraId + " : " + facing + ',' + orientation;
    }
}
