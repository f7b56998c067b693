package ai.velteren.hrv.camera.api;

/**
 * Which way the camera's image runs (Utils.resolveOrientation turns it into an angle).
 */
public enum CameraOrientation {
    TOP_BOTTOM,
    LEFT_RIGHT,
    BOTTOM_TOP,
    RIGHT_LEFT
}
