/*
 * Classifies accelerometer readings into a device angle in 90-degree steps and combines that angle
 * with a fixed base rotation to describe and undo frame rotation. The listener writes currentAngle
 * as sensor events arrive, and getRotationInfo and undoRotation read it, so both reflect the
 * latest classified reading. Subclasses reuse currentAngle, baseRotation and allowedOrientations.
 */
package ai.velteren.hrv.imagemanipulation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Tracks device orientation from the accelerometer in 90-degree steps. The listener is registered
 * in the constructor, updates currentAngle, and is unregistered by release.
 */
public class DeviceRotationAccelerometer implements DeviceRotationHelper {

    protected final int baseRotation;
    protected final List<DeviceOrientation> allowedOrientations;
    private final SensorEventListener sensorListener;
    private final SensorManager sensorManager;

    /**
     * Starts at 0 and keeps its last value when a reading matches none of the four
     * classifications.
     */
    protected int currentAngle = 0;

    public DeviceRotationAccelerometer(Context context, int baseRotation, List<DeviceOrientation> allowedOrientations) {
        this.baseRotation = baseRotation;
        this.allowedOrientations = allowedOrientations;
        this.sensorListener = new Listener();
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public ImageRotationInfo getRotationInfo() {

        DeviceOrientation deviceOrientation = DeviceOrientation.fromAngle(currentAngle);

        // Example: base 270 with the device at 180 gives (270 + 180) % 360 = 90. valid is true
        // only when the device orientation is in the allowed list.
        return new ImageRotationInfo(
                (baseRotation + currentAngle) % 360,
                deviceOrientation,
                allowedOrientations.contains(deviceOrientation)
        );
    }

    @Override
    public Bitmap undoRotation(Bitmap source) {

        // Image rotation relative to the base rotation, normalized to [0, 360)
        int finalRotation = ((((currentAngle + baseRotation) % 360 - baseRotation) + 360) % 360);

        // Example: base 270 and device 180 give 450 % 360 = 90, then 90 - 270 = -180, then (-180 +
        // 360) % 360 = 180. A result of 0 returns the same Bitmap object rather than a copy.
        if (finalRotation == 0) {
            return source;
        }
        else {
            Matrix matrix = new Matrix();
            matrix.postRotate(finalRotation);
            // With filter set to true, the rotated pixels are smoothed; for 90 or 270 the output
            // width and height are swapped.
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
    }

    @Override
    public void release() {
        sensorManager.unregisterListener(sensorListener);
    }

    private class Listener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {

            // Uses thresholds of 5 m/s² on the x and y gravity components. y above 5 with x near
            // zero gives 0, x below -5 gives 90, y below -5 gives 180, and x above 5 gives 270.
            // Readings with both axes within ±5, such as a device lying flat, or a value of
            // exactly ±5, leave the angle unchanged.
            if (event.values[0] < 5 && event.values[0] > -5 && event.values[1] > 5) {
                currentAngle = 0;
            }
            else if (event.values[0] < -5 && event.values[1] < 5 && event.values[1] > -5) {
                currentAngle = 90;
            }
            else if (event.values[0] < 5 && event.values[0] > -5 && event.values[1] < -5) {
                currentAngle = 180;
            }
            else if (event.values[0] > 5 && event.values[1] < 5 && event.values[1] > -5) {
                currentAngle = 270;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
