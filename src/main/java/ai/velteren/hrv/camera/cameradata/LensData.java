package ai.velteren.hrv.camera.cameradata;

import android.util.Pair;

/**
 * Lens of a frame: aperture, focal length, focus distance and focus range.
 */
public class LensData implements CameraParameter {

    private final Float aperture;
    private final Float focalLength;
    private final Float focusDistance;
    /** Near and far, as plain values so that the parameters can be parceled. */
    private final Float[] focusRange;

    public LensData(Float aperture, Float focalLength, Float focusDistance, Pair<Float, Float> focusRange) {
        this.aperture = aperture;
        this.focalLength = focalLength;
        this.focusDistance = focusDistance;
        this.focusRange = focusRange != null ? new Float[] {focusRange.first, focusRange.second} : null;
    }
}
