package ai.velteren.hrv.camera.cameradata;

/**
 * Exposure of a frame: AE mode and exposure time in nanoseconds.
 */
public class ExposureData implements CameraParameter {

    private final Integer autoExposureMode;
    private final Long exposureTime;

    public ExposureData(Integer autoExposureMode, Long exposureTime) {
        this.autoExposureMode = autoExposureMode;
        this.exposureTime = exposureTime;
    }

    public Integer getAutoExposureMode() {
        return autoExposureMode;
    }

    public Long getExposureTime() {
        return exposureTime;
    }
}
