package ai.velteren.hrv.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the light sensor while the camera is open: b() starts, c() stops, a() gives the last
 * luminance in lux (0 before any reading, or without a light sensor).
 */
class SensorLuminanceChecker implements SensorEventListener {

    private final SensorManager sensorManager;
    private volatile float luminance;

    SensorLuminanceChecker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    float a() {
        return luminance;
    }

    void b() {
        Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null) {
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    void c() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        luminance = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
