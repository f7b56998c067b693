/*
 * Holds one frame's driver output: a region of interest, whether it is valid, angles and mean RGB
 * values.
 */
package ai.velteren.hrv.processor;

public class ProcessResult {
    private final int[]     roi;
    private final boolean   roiValid;
    private final float[]   angles;
    private final int[]     meanRgb;

    /**
     * ProcessorBase builds one with every array null and roiValid false for a skipped frame, so
     * callers must null-check the arrays. The arrays are stored as given.
     */
    public ProcessResult(int[] roi, boolean roiValid, float[] angles, int[] meanRgb) {
        this.roi = roi;
        this.roiValid = roiValid;
        this.angles = angles;
        this.meanRgb = meanRgb;
    }

    public float[] getAngles() {
        return angles;
    }

    public int[] getMeanRgb() {
        return meanRgb;
    }

    public int[] getRoi() {
        return roi;
    }

    public boolean isRoiValid() {
        return roiValid;
    }
}
