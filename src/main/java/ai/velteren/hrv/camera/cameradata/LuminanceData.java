package ai.velteren.hrv.camera.cameradata;

/**
 * Light sensor luminance, in lux, when the frame was taken.
 */
public class LuminanceData implements CameraParameter {

    private final Float luminance;

    public LuminanceData(Float luminance) {
        this.luminance = luminance;
    }
}
