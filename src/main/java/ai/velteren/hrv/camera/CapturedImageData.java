package ai.velteren.hrv.camera;

import android.util.Size;

/**
 * Represents data sent to the listener on a new image.
 */
public class CapturedImageData {

	private final String cameraId;
	/**
	 * Seconds since the first image after the last time reset; the first image is 0.
	 */
	private final double timestamp;			/* sec */
	private final int width;
	private final int height;
	/**
	 * Null when no capture result was queued for this image.
	 */
	private final CapturedImageMetadata cameraMetadata;

	public CapturedImageData(String cameraId, double timestamp, Size imageSize, CapturedImageMetadata cameraMetadata) {
		this.cameraId = cameraId;
		this.timestamp = timestamp;
		// imageSize must be non-null; width and height are read once here.
		width = imageSize.getWidth();
		height = imageSize.getHeight();
		this.cameraMetadata = cameraMetadata;
	}

	/**
	 * @return camera id
	 */
	public String getCameraId() {
		return cameraId;
	}

	/**
	 * @return image metadata
	 */
	public CapturedImageMetadata getCameraMetadata() {
		return cameraMetadata;
	}

	/**
	 * @return image height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @return timestamp - time since the first image was captured
	 */
	public double getTimestamp() {
		return timestamp;
	}

	/**
	 * @return image width
	 */
	public int getWidth() {
		return width;
	}
}
