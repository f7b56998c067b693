package ai.velteren.hrv.camera.cameradata;

/**
 * Sensor frame duration of a frame, in nanoseconds.
 */
public class SensorData implements CameraParameter {

    private final Long frameDuration;

    public SensorData(Long frameDuration) {
        this.frameDuration = frameDuration;
    }

    public Long getFrameDuration() {
        return frameDuration;
    }
}
