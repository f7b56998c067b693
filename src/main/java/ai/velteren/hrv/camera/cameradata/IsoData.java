/*
 * Keeps a frame's ISO sensitivity, a nullable Integer, as one serializable CameraParameter group.
 */
package ai.velteren.hrv.camera.cameradata;

/**
 * ISO sensitivity of a frame.
 */
public class IsoData implements CameraParameter {

    private final Integer iso;

    public IsoData(Integer iso) {
        this.iso = iso;
    }

    public Integer getIso() {
        return iso;
    }
}
