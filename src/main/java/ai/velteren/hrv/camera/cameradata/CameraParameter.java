package ai.velteren.hrv.camera.cameradata;

import java.io.Serializable;

/**
 * One group of a frame's camera parameters, kept in CameraParameters under its type.
 */
public interface CameraParameter extends Serializable {
}
