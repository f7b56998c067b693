package ai.velteren.hrv.camera;

/**
 * Defines the camera location available to set in camera config.
 */
public enum CameraLocation {
	/**
	 * Order fixes the ordinals; add new constants at the end.
	 */
	FRONT, BACK
}
