package ai.velteren.hrv.camera.cameradata;

/**
 * Digital zoom of a frame.
 */
public class ZoomData implements CameraParameter {

    private final Double zoomFactor;

    public ZoomData(Double zoomFactor) {
        this.zoomFactor = zoomFactor;
    }
}
