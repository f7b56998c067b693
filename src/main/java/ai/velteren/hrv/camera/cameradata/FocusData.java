package ai.velteren.hrv.camera.cameradata;

/**
 * Auto-focus mode of a frame.
 */
public class FocusData implements CameraParameter {

    private final Integer focusMode;

    public FocusData(Integer focusMode) {
        this.focusMode = focusMode;
    }
}
