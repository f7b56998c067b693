package ai.velteren.hrv.imagemanipulation;

/**
 * How the device is held, in 90-degree steps. The Flutter plugin sends the ordinal.
 */
public enum DeviceOrientation {
    PORTRAIT,
    LANDSCAPE_LEFT,
    LANDSCAPE_RIGHT,
    PORTRAIT_UPSIDE_DOWN;

    /**
     * 0 PORTRAIT, 90 LANDSCAPE_LEFT, 180 PORTRAIT_UPSIDE_DOWN, 270 LANDSCAPE_RIGHT, as
     * DeviceRotationAccelerometer measures them; any other angle gives null.
     */
    public static DeviceOrientation fromAngle(int angle) {
        switch (angle) {
            case 0:
                return PORTRAIT;
            case 90:
                return LANDSCAPE_LEFT;
            case 180:
                return PORTRAIT_UPSIDE_DOWN;
            case 270:
                return LANDSCAPE_RIGHT;
            default:
                return null;
        }
    }
}
