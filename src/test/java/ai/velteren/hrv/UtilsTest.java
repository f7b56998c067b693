/*
 * Checks two helpers of Utils: resolveRoi maps a left, top, right, bottom ROI into a 600 by 800
 * image for each device orientation, and doubleToInteger rounds a rate.
 */
package ai.velteren.hrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ai.velteren.hrv.imagemanipulation.DeviceOrientation;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static final int[] ROI = {10, 20, 110, 70};

    @Test
    public void roiIsMappedForEachDeviceOrientation() {
        assertEquals(new RectF(10, 20, 110, 70), Utils.resolveRoi(ROI, 600, 800, DeviceOrientation.PORTRAIT));
        // Landscape left gives x' = 800 - y and y' = x, so left 800 - 70 = 730; upside down gives
        // 600 - 110 = 490 and 800 - 70 = 730.
        assertEquals(new RectF(730, 10, 780, 110), Utils.resolveRoi(ROI, 600, 800, DeviceOrientation.LANDSCAPE_LEFT));
        assertEquals(new RectF(20, 490, 70, 590), Utils.resolveRoi(ROI, 600, 800, DeviceOrientation.LANDSCAPE_RIGHT));
        assertEquals(new RectF(490, 730, 590, 780), Utils.resolveRoi(ROI, 600, 800, DeviceOrientation.PORTRAIT_UPSIDE_DOWN));
        assertNull(Utils.resolveRoi(null, 600, 800, DeviceOrientation.PORTRAIT));
        // A null ROI, or a zero-width one where left equals right, gives null.
        assertNull(Utils.resolveRoi(new int[] {10, 20, 10, 70}, 600, 800, DeviceOrientation.PORTRAIT));
    }

    @Test
    public void ratesAreRoundedHalfUp() {
        // Halves go up toward positive infinity, so -2.5 gives -2.
        assertEquals(Integer.valueOf(3), Utils.doubleToInteger(2.5));
        assertEquals(Integer.valueOf(-2), Utils.doubleToInteger(-2.5));
        assertEquals(Integer.valueOf(72), Utils.doubleToInteger(71.6));
        assertNull(Utils.doubleToInteger(null));
    }
}
