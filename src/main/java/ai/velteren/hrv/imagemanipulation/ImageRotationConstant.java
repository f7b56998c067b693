/*
 * Reports a fixed constantRotation instead of one computed from the base and device angles. The
 * inherited accelerometer still sets the device orientation and the valid flag. undoRotation hands
 * back the source bitmap untouched. baseRotation is stored in the parent but not used by either
 * override.
 */
package ai.velteren.hrv.imagemanipulation;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class ImageRotationConstant extends DeviceRotationAccelerometer {

    private final int constantRotation;

    public ImageRotationConstant(Context context, int baseRotation, int constantRotation, List<DeviceOrientation> allowedOrientations) {
        super(context, baseRotation, allowedOrientations);

        this.constantRotation = constantRotation;
    }

    @Override
    public ImageRotationInfo getRotationInfo() {

        DeviceOrientation deviceOrientation = DeviceOrientation.fromAngle(currentAngle);

        return new ImageRotationInfo(
                constantRotation,
                deviceOrientation,
                allowedOrientations.contains(deviceOrientation)
        );
    }

    @Override
    public Bitmap undoRotation(Bitmap source) {
        return source;
    }
}
