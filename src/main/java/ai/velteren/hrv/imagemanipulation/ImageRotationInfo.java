/*
 * Immutable result of a rotation query. It holds the rotation in degrees, the classified device
 * orientation, and whether that orientation is in the caller's allowed list.
 */
package ai.velteren.hrv.imagemanipulation;

public class ImageRotationInfo {

    private final int rotation;
    private final DeviceOrientation deviceOrientation;
    private final boolean valid;

    public ImageRotationInfo(int rotation, DeviceOrientation deviceOrientation, boolean valid) {
        this.rotation = rotation;
        this.deviceOrientation = deviceOrientation;
        this.valid = valid;
    }

    public DeviceOrientation getDeviceOrientation() {
        return deviceOrientation;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isValid() {
        return valid;
    }
}
