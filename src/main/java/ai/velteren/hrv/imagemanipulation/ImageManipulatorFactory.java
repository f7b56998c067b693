/*
 * Builds ImageManipulator instances that convert camera images on the GPU through RenderScript.
 * Each call creates a new RenderScript context. Both methods wrap a GpuYuvToRotatedRgbPPG script
 * in RenderScriptImageManipulator, so PPG and RPPG callers currently get the same pipeline.
 */
package ai.velteren.hrv.imagemanipulation;

import ai.velteren.hrv.imagemanipulation.api.ImageManipulator;
import ai.velteren.hrv.scripts.GpuYuvToRotatedRgbPPG;

import android.content.Context;
import android.renderscript.RenderScript;

public class ImageManipulatorFactory {
    public static ImageManipulator createGpuImageManipulatorPPG(Context context) {
        RenderScript rs = RenderScript.create(context);
        GpuYuvToRotatedRgbPPG script = new GpuYuvToRotatedRgbPPG(rs);
        return new RenderScriptImageManipulator(script);
    }

    public static ImageManipulator createGpuImageManipulatorRPPG(Context context) {
        RenderScript rs = RenderScript.create(context);
        GpuYuvToRotatedRgbPPG script = new GpuYuvToRotatedRgbPPG(rs);
        return new RenderScriptImageManipulator(script);
    }
}
