package ai.velteren.hrv.camera.cameradata;

import android.hardware.camera2.params.RggbChannelVector;

/**
 * White balance of a frame: AWB mode, colour correction mode and gains.
 */
public class WhiteBalanceData implements CameraParameter {

    private final Integer autoWhiteBalanceMode;
    private final Integer colorCorrectionMode;
    /** Red, green even, green odd and blue, as plain values so that the parameters can be parceled. */
    private final float[] gains;

    public WhiteBalanceData(Integer autoWhiteBalanceMode, Integer colorCorrectionMode, RggbChannelVector gains) {
        this.autoWhiteBalanceMode = autoWhiteBalanceMode;
        this.colorCorrectionMode = colorCorrectionMode;
        this.gains = gains != null ? new float[] {gains.getRed(), gains.getGreenEven(), gains.getGreenOdd(), gains.getBlue()} : null;
    }
}
