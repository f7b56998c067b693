package ai.velteren.hrv.imagemanipulation;

import android.graphics.Bitmap;

/**
 * Reports the current image rotation and reverses it on a bitmap.
 */
public interface DeviceRotationHelper {
    ImageRotationInfo getRotationInfo();

    Bitmap undoRotation(Bitmap source);

    /**
     * Stops following the device when the session ends.
     */
    void release();
}
