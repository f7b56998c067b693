/*
 * Converts a camera YUV_420_888 image to an ARGB_8888 bitmap with RenderScript. Each plane is
 * copied into a byte Allocation, and the kernel's globals are set to the planes, the image size
 * and the chroma strides. One of four forEach kernels then fills an output Allocation sized to the
 * turned bitmap. process is synchronized because every call shares the one script and its globals.
 */
package ai.velteren.hrv.scripts;

import ai.velteren.hrv.ScriptC_yuv2rotated_rgb_ppg;

import android.graphics.Bitmap;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import java.nio.ByteBuffer;

/**
 * Converts a YUV_420_888 image to RGBA on the GPU with the yuv2rotated_rgb_ppg kernels, which
 * also turn it by 0, 90, 180 or 270 degrees.
 */
public class GpuYuvToRotatedRgbPPG implements ImageProcessingScript {

    private final RenderScript rs;
    private final ScriptC_yuv2rotated_rgb_ppg script;

    public GpuYuvToRotatedRgbPPG(RenderScript rs) {
        this.rs = rs;
        this.script = new ScriptC_yuv2rotated_rgb_ppg(rs);
    }

    private Allocation toAllocation(Image.Plane plane) {
        ByteBuffer buffer = plane.getBuffer();
        // The copy covers the buffer from its position to its limit, and get moves the position to
        // the limit.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        Allocation allocation = Allocation.createSized(rs, Element.U8(rs), bytes.length);
        allocation.copyFrom(bytes);
        return allocation;
    }

    /**
     * width and height are the image's; a quarter turn swaps them in the bitmap.
     */
    @Override
    public synchronized Bitmap process(Image image, int width, int height, int rotation) {
        Image.Plane[] planes = image.getPlanes();
        Allocation y = toAllocation(planes[0]);
        Allocation u = toAllocation(planes[1]);
        Allocation v = toAllocation(planes[2]);
        script.set_ypsIn(y);
        script.set_uIn(u);
        script.set_vIn(v);
        script.set_width(width);
        script.set_height(height);
        // Only plane 1's strides are passed, so the kernel reads both U and V with the same pixel
        // and row stride.
        script.set_uvPixelStride(planes[1].getPixelStride());
        script.set_uvRowStride(planes[1].getRowStride());

        // With 90 or 270 a 640 by 480 image gives a 480 by 640 bitmap; any other value keeps 640
        // by 480.
        boolean quarterTurn = rotation == 90 || rotation == 270;
        Bitmap bitmap = Bitmap.createBitmap(quarterTurn ? height : width, quarterTurn ? width : height,
                Bitmap.Config.ARGB_8888);
        Allocation out = Allocation.createTyped(rs, Type.createXY(rs, Element.RGBA_8888(rs),
                bitmap.getWidth(), bitmap.getHeight()));
        switch (rotation) {
            case 90:
                script.forEach_doConvert_90(out);
                break;
            case 180:
                script.forEach_doConvert_180(out);
                break;
            case 270:
                script.forEach_doConvert_270(out);
                break;
            // Any rotation other than 90, 180 or 270, such as 360 or a negative value, converts
            // without turning.
            default:
                script.forEach_doConvert_0(out);
                break;
        }
        out.copyTo(bitmap);
        // All four allocations are destroyed after the copy into the bitmap, so only the bitmap
        // outlives the call.
        for (Allocation allocation : new Allocation[] {y, u, v, out}) {
            allocation.destroy();
        }
        return bitmap;
    }
}
