package ai.velteren.hrv.camera;

/**
 * Defines the camera type available to set in camera config.
 */
public enum CameraType {
	/**
	 * Order fixes the ordinals; add new constants at the end.
	 */
	RGB, IR
}
