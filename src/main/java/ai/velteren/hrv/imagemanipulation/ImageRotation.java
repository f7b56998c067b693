/*
 * Maps between degree values and the four right-angle rotations. fromAngle reduces its input with
 * Java's %, which keeps the sign. So 450 gives ROTATION_90, while -90, 45 or null give null.
 * toAngle returns 270 for ROTATION_270 through its default branch.
 */
package ai.velteren.hrv.imagemanipulation;

public enum ImageRotation {
    ROTATION_0,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270;

    public static ImageRotation fromAngle(Integer angle) {
        if (angle == null) {
            return null;
        }
        else {
            switch (angle % 360) {
                case 0:
                    return ROTATION_0;
                case 90:
                    return ROTATION_90;
                case 180:
                    return ROTATION_180;
                case 270:
                    return ROTATION_270;
                default:
                    return null;
            }
        }
    }

    public int toAngle() {
        switch (this) {
            case ROTATION_0:
                return 0;
            case ROTATION_90:
                return 90;
            case ROTATION_180:
                return 180;
            default:
                return 270;
        }
    }
}
