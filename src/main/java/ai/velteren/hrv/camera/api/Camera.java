/*
 * Defines the camera contract: callers open, close and reset it, switch the flash, read its size,
 * offset, config and state, and register a listener.
 */
package ai.velteren.hrv.camera.api;

import ai.velteren.hrv.camera.CameraConfig;
import ai.velteren.hrv.camera.CapturedImageData;

import android.media.Image;
import android.util.Size;

public interface Camera {

    enum CameraState{
        INIT,
        OPENED,
        CLOSED
    }

    enum CameraFacing{
        FRONT,
        BACK
    }

    void open();
    void close();

    void reset();

    void setFlashState(boolean state);

    Size getImageSize();

    void resetTime();

    int getCameraOffset();

    CameraState getState();

    void setListener(HealthMonitorCameraListener listener);

    CameraConfig getCameraConfig();

    /**
     * Receives each image with its captured data, plus error codes and state changes.
     */
    interface HealthMonitorCameraListener {
        void onImageAvailable(final Image image, CapturedImageData imageData);
        void onCameraError(int errorCode);
        void onCameraStateChange(CameraState state);
    }
}
