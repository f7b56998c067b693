package ai.velteren.hrv.camera.cameradata;

/**
 * One group of a frame's camera parameters, kept in CameraParameters under its type.
 */
public interface CameraParameter {
}
