/*
 * Holds one frame's camera capture values and renders them as a row of cells separated by a
 * semicolon and a tab, with the columns in the order of the titles header. The constructor takes
 * every value and all fields are final, so an instance does not change after creation, and the
 * getters hand back the stored objects as they are. toString walks the 20 columns in header order,
 * writes an empty cell for each null value, and calls the describe helpers for the structured
 * values. Four stored values never appear in the row: the auto-exposure mode, focus mode, auto
 * white balance mode and zoom factor, which are reachable only through getters.
 */
package ai.velteren.hrv.camera;

import android.graphics.Rect;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.RggbChannelVector;
import android.util.Pair;
import android.util.Size;

public class CapturedImageMetadata {

    /**
     * Header for the text that toString produces: 20 column names joined by a semicolon and a tab,
     * ending in a newline. The names must stay in exactly the order toString writes its cells, or
     * values land under the wrong heading.
     */
    public static String titles = "SENSOR_TIMESTAMP;\t" +
            "CONTROL_AE_STATE;\t" +
            "CONTROL_AF_STATE;\t" +
            "CONTROL_AWB_STATE;\t" +
            "COLOR_CORRECTION_MODE;\t"+
            "COLOR_CORRECTION_GAINS;\t" +
            "COLOR_CORRECTION_TRANSFORM;\t" +
            "SENSOR_FRAME_DURATION;\t" +
            "SENSOR_EXPOSURE_TIME;\t" +
            "SENSOR_SENSITIVITY;\t" +
            "CONTROL_AE_EXPOSURE_COMPENSATION;\t" +
            "LENS_FOCUS_DISTANCE;\t" +
            "LENS_FOCAL_LENGTH;\t" +
            "LENS_APERTURE;\t" +
            "LENS_FOCUS_RANGE;\t" +
            "SENSOR_DYNAMIC_BLACK_LEVEL;\t" +
            "SENSOR_DYNAMIC_WHITE_LEVEL;\t" +
            "LUMINANCE;\t" +
            "SENSOR_INFO_PIXEL_ARRAY_SIZE;\t" +
            "SENSOR_INFO_ACTIVE_ARRAY_SIZE;\n";

    public static int version = 3;


    //if any param added, make sure to update describe methods, constructor, get method, toString method. Also update titles and version when adding more params
    private final Long timestamp;
    private final Integer autoExposureState;
    private final Integer autoExposureMode;
    private final Integer autoFocusState;
    private final Integer focusMode;
    private final Integer autoWhiteBalanceState;
    private final Integer autoWhiteBalanceMode;
    private final Integer colorCorrectionMode;
    private final RggbChannelVector whiteBalance;
    private final ColorSpaceTransform colorSpaceTransform;
    private final Long sensorFrameDuration;
    private final Long sensorExposureTime;
    private final Integer sensorSensitivity;//this is the ISO
    private final Integer controlAutoExposureCompensation;
    private final Float lensFocusDistance;
    private final Float lensFocalLength;
    private final Float lensAperture;
    private final Pair<Float, Float> lensFocusRange;
    /**
     * The array reference is stored as passed in, so the getter returns that same array, and any
     * change made through it also shows in the row that toString produces.
     */
    private final float[] sensorDynamicBlackLevel;
    private final Integer sensorDynamicWhiteLevel;
    private final Float luminance;
    private final Double zoomFactor;
    private final Size sensorPixelArraySize;
    private final Rect sensorActiveArraySize;

    /**
     * Returns the platform's text form of the transform with its first 19 characters dropped, or
     * an empty cell when no transform was captured; the substring call needs that text to be at
     * least 19 characters long.
     */
    private String describeColorSpaceTransform() {
        if (colorSpaceTransform == null)
            return "";
        String str = colorSpaceTransform.toString();
        return str.substring(19);
    }

    /**
     * Formats the black levels as a bracketed, comma-separated list; for example, {64.0, 64.5}
     * gives "[64.0,64.5]". The loop writes every value except the last with a trailing comma, then
     * the last value closes the list without one.
     */
    private String describeSensorDynamicBlackLevel() {
        if (sensorDynamicBlackLevel == null)
            return "";

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < sensorDynamicBlackLevel.length - 1; i++) {
            sb.append(sensorDynamicBlackLevel[i]);
            sb.append(",");
        }
        sb.append(sensorDynamicBlackLevel[sensorDynamicBlackLevel.length-1]);
        sb.append("]");

        return sb.toString();
    }

    /**
     * Keeps the pair's text form minus its first four characters, or returns an empty cell when no
     * focus range was captured.
     */
    private String describeLensFocusRange() {
        if (lensFocusRange == null)
            return "";
        String str = lensFocusRange.toString();
        return str.substring(4);
    }

    /**
     * Writes the four channel gains inside brackets in red, even green, odd green, blue order; for
     * example, gains 2.0, 1.0, 1.0, 1.5 give "[2.0,1.0,1.0,1.5]".
     */
    private String describeWhiteBalance() {
        if(whiteBalance == null) {
            return "";
        }
        return "[" + whiteBalance.getRed()  + "," +
                whiteBalance.getGreenEven() + "," +
                whiteBalance.getGreenOdd()  + "," +
                whiteBalance.getBlue() + "]";
    }

    /**
     * Only code in this package can call this constructor. The four structured values come first,
     * and the remaining parameters follow field order. Several neighbours share a boxed type (for
     * example, the Integer states and modes), so the compiler cannot catch two of them swapped,
     * and arguments must be passed in exactly this sequence.
     */
    CapturedImageMetadata(RggbChannelVector whiteBalance,
                          ColorSpaceTransform colorSpaceTransform,
                          Pair<Float, Float> lensFocusRange,
                          float[] sensorDynamicBlackLevel,
                          Long timestamp,
                          Integer autoExposureState,
                          Integer autoExposureMode,
                          Integer autoFocusState,
                          Integer focusMode,
                          Integer autoWhiteBalanceState,
                          Integer autoWhiteBalanceMode,
                          Integer colorCorrectionMode,
                          Long sensorFrameDuration,
                          Long sensorExposureTime,
                          Integer sensorSensitivity,
                          Integer controlAutoExposureCompensation,
                          Float lensFocusDistance,
                          Float lensFocalLength,
                          Float lensAperture,
                          Integer sensorDynamicWhiteLevel,
                          Float luminance,
                          Double zoomFactor,
                          Size sensorPixelArraySize,
                          Rect sensorActiveArraySize) {
        this.whiteBalance = whiteBalance;
        this.colorSpaceTransform = colorSpaceTransform;
        this.lensFocusRange = lensFocusRange;
        this.sensorDynamicBlackLevel = sensorDynamicBlackLevel;
        this.timestamp = timestamp;
        this.autoExposureState = autoExposureState;
        this.autoExposureMode = autoExposureMode;
        this.autoFocusState = autoFocusState;
        this.focusMode = focusMode;
        this.autoWhiteBalanceState = autoWhiteBalanceState;
        this.autoWhiteBalanceMode = autoWhiteBalanceMode;
        this.colorCorrectionMode = colorCorrectionMode;
        this.sensorFrameDuration = sensorFrameDuration;
        this.sensorExposureTime = sensorExposureTime;
        this.sensorSensitivity = sensorSensitivity;
        this.controlAutoExposureCompensation = controlAutoExposureCompensation;
        this.lensFocusDistance = lensFocusDistance;
        this.lensFocalLength = lensFocalLength;
        this.lensAperture = lensAperture;
        this.sensorDynamicWhiteLevel = sensorDynamicWhiteLevel;
        this.luminance = luminance;
        this.zoomFactor = zoomFactor;
        this.sensorPixelArraySize = sensorPixelArraySize;
        this.sensorActiveArraySize = sensorActiveArraySize;
    }

    public Integer getAutoExposureMode() {
        return autoExposureMode;
    }

    public Integer getAutoExposureState() {
        return autoExposureState;
    }

    public Integer getAutoFocusState() {
        return autoFocusState;
    }

    public Integer getAutoWhiteBalanceMode() {
        return autoWhiteBalanceMode;
    }

    public Integer getAutoWhiteBalanceState() {
        return autoWhiteBalanceState;
    }

    public Integer getColorCorrectionMode() {
        return colorCorrectionMode;
    }

    public ColorSpaceTransform getColorSpaceTransform() {
        return colorSpaceTransform;
    }

    public Integer getControlAutoExposureCompensation() {
        return controlAutoExposureCompensation;
    }

    public Integer getFocusMode() {
        return focusMode;
    }

    public Float getLensAperture() {
        return lensAperture;
    }

    public Float getLensFocalLength() {
        return lensFocalLength;
    }

    public Float getLensFocusDistance() {
        return lensFocusDistance;
    }

    public Pair<Float, Float> getLensFocusRange() {
        return lensFocusRange;
    }

    public Float getLuminance() {
        return luminance;
    }

    public Rect getSensorActiveArraySize() {
        return sensorActiveArraySize;
    }

    public float[] getSensorDynamicBlackLevel() {
        return sensorDynamicBlackLevel;
    }

    public Integer getSensorDynamicWhiteLevel() {
        return sensorDynamicWhiteLevel;
    }

    public Long getSensorExposureTime() {
        return sensorExposureTime;
    }

    public Long getSensorFrameDuration() {
        return sensorFrameDuration;
    }

    public Size getSensorPixelArraySize() {
        return sensorPixelArraySize;
    }

    public Integer getSensorSensitivity() {
        return sensorSensitivity;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public RggbChannelVector getWhiteBalance() {
        return whiteBalance;
    }

    public Double getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Builds one data row that matches titles. Each cell except the last is followed by a
     * semicolon and a tab, and unlike the header the row ends with no newline. The pixel array
     * size is written in its own text form, and the active array rectangle in its short form.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(timestamp);
        sb.append(";\t");
        // The null check writes an empty cell instead of the text "null" that StringBuilder would
        // otherwise append for a null object.
        sb.append(this.autoExposureState == null ? "" : this.autoExposureState);
        sb.append(";\t");
        sb.append(this.autoFocusState == null ? "" : this.autoFocusState);
        sb.append(";\t");
        sb.append(this.autoWhiteBalanceState == null ? "" : this.autoWhiteBalanceState);
        sb.append(";\t");
        sb.append(this.colorCorrectionMode == null ? "" : this.colorCorrectionMode);
        sb.append(";\t");
        sb.append(describeWhiteBalance());
        sb.append(";\t");
        sb.append(describeColorSpaceTransform());
        sb.append(";\t");
        sb.append(this.sensorFrameDuration == null ? "" : this.sensorFrameDuration);
        sb.append(";\t");
        sb.append(this.sensorExposureTime == null ? "" : this.sensorExposureTime);
        sb.append(";\t");
        sb.append(this.sensorSensitivity == null ? "" : this.sensorSensitivity);
        sb.append(";\t");
        sb.append(this.controlAutoExposureCompensation == null ? "" : this.controlAutoExposureCompensation);
        sb.append(";\t");
        sb.append(this.lensFocusDistance == null ? "" : this.lensFocusDistance);
        sb.append(";\t");
        sb.append(this.lensFocalLength == null ? "" : this.lensFocalLength);
        sb.append(";\t");
        sb.append(this.lensAperture == null ? "" : this.lensAperture);
        sb.append(";\t");
        sb.append(describeLensFocusRange());
        sb.append(";\t");
        sb.append(describeSensorDynamicBlackLevel());
        sb.append(";\t");
        sb.append(this.sensorDynamicWhiteLevel == null ? "" : this.sensorDynamicWhiteLevel);
        sb.append(";\t");
        sb.append(this.luminance == null ? "" : this.luminance);
        sb.append(";\t");
        sb.append(this.sensorPixelArraySize == null ? "" : this.sensorPixelArraySize.toString());
        sb.append(";\t");
        sb.append(this.sensorActiveArraySize == null ? "" : this.sensorActiveArraySize.toShortString());

        return sb.toString();
    }

}
