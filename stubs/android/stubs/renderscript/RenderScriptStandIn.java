/*
 * Stand-in for the RenderScript runtime (the GPU side; not a RenderScript runtime): it keeps
 * what is copied into allocations and set on scripts, and carries out the launches of the
 * yuv2rotated_rgb kernels (doConvert_0, _90, _180, _270) on the JVM, so that frames keep their
 * content. Registered with Robolectric in robolectric.properties, with ScriptCStandIn.
 */
package stubs.renderscript;

import android.graphics.Bitmap;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRenderScript;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@Implements(RenderScript.class)
public class RenderScriptStandIn extends ShadowRenderScript {

    private long nextId = 1;
    /** Bytes of one cell, by element id. */
    private final Map<Long, Integer> elementBytes = new HashMap<>();
    /** x, y and cell bytes, by type id. */
    private final Map<Long, int[]> types = new HashMap<>();
    private final Map<Long, int[]> allocationTypes = new HashMap<>();
    private final Map<Long, byte[]> allocations = new HashMap<>();
    /** Script globals by slot: numbers and allocation ids alike. */
    private final Map<Long, Map<Integer, Long>> scripts = new HashMap<>();

    synchronized long newScript() {
        long id = nextId++;
        scripts.put(id, new HashMap<>());
        return id;
    }

    @Implementation
    @Override
    protected synchronized long rsnElementCreate(long con, long type, int kind, boolean norm, int vecSize) {
        int size = 4;
        for (Element.DataType dataType : Element.DataType.values()) {
            if ((int) ReflectionHelpers.getField(dataType, "mID") == type) {
                size = ReflectionHelpers.getField(dataType, "mSize");
            }
        }
        elementBytes.put(nextId, size * vecSize);
        return nextId++;
    }

    @Implementation
    @Override
    protected synchronized long rsnTypeCreate(long con, long eid, int x, int y, int z, boolean mips,
                                              boolean faces, int yuv) {
        // Depth, mipmaps, faces and the YUV format are ignored: a type is only x by y cells, with
        // y at least 1, so a 3D type gets a single layer here.
        types.put(nextId, new int[] {x, Math.max(y, 1), elementBytes.get(eid)});
        return nextId++;
    }

    @Implementation
    @Override
    protected synchronized long rsnAllocationCreateTyped(long con, long type, int mip, int usage, long pointer) {
        int[] dims = types.get(type);
        allocationTypes.put(nextId, dims);
        allocations.put(nextId, new byte[dims[0] * dims[1] * dims[2]]);
        return nextId++;
    }

    @Implementation
    protected synchronized void rsnAllocationData1D(long con, long id, int off, int mip, int count,
                                                    Object d, int sizeBytes, int dt, int mSize,
                                                    boolean usePadding) {
        byte[] data = allocations.get(id);
        // The mip level, count and data type are ignored and sizeBytes bytes land at cell off,
        // where RenderScript copies count cells at the given mip level.
        System.arraycopy(d, 0, data, off * allocationTypes.get(id)[2], sizeBytes);
    }

    @Implementation
    protected synchronized void rsnAllocationCopyToBitmap(long con, long alloc, Bitmap bmp) {
        byte[] rgba = allocations.get(alloc);
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (rgba[4 * i + 3] & 0xff) << 24 | (rgba[4 * i] & 0xff) << 16
                    | (rgba[4 * i + 1] & 0xff) << 8 | (rgba[4 * i + 2] & 0xff);
        }
        bmp.setPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
    }

    @Implementation
    protected synchronized void rsnObjDestroy(long con, long id) {
        // Only allocations are freed; elements, types and scripts stay in their maps, though
        // RenderScript destroys any object by its id.
        allocations.remove(id);
        allocationTypes.remove(id);
    }

    /** Numbers are set as one packed unsigned 32-bit little-endian value. */
    @Implementation
    protected synchronized void rsnScriptSetVarV(long con, long id, int slot, byte[] val) {
        scripts.get(id).put(slot, (val[0] & 0xffL) | (val[1] & 0xffL) << 8 | (val[2] & 0xffL) << 16
                | (val[3] & 0xffL) << 24);
    }

    @Implementation
    protected synchronized void rsnScriptSetVarObj(long con, long id, int slot, long val) {
        scripts.get(id).put(slot, val);
    }

    /**
     * Kernels 1 to 4 turn the YUV planes of globals 4, 5 and 6 (width 0, height 1, U and V pixel
     * stride 2 and row stride 3) into RGBA in the output allocation, turned clockwise by 0, 90,
     * 180 or 270 degrees.
     */
    @Implementation
    protected synchronized void rsnScriptForEach(long con, long id, int slot, long[] ains, long aout,
                                                 byte[] params, int[] limits) {
        // Every launch runs the conversion below, whatever the script; input allocations, params
        // and launch limits are ignored, where RenderScript runs the script's own kernel at that
        // slot.
        Map<Integer, Long> globals = scripts.get(id);
        int width = globals.get(0).intValue();
        int height = globals.get(1).intValue();
        int pixelStride = globals.get(2).intValue();
        int rowStride = globals.get(3).intValue();
        byte[] y = allocations.get(globals.get(4));
        byte[] u = allocations.get(globals.get(5));
        byte[] v = allocations.get(globals.get(6));
        byte[] out = allocations.get(aout);
        int outWidth = allocationTypes.get(aout)[0];
        int rotation = (slot - 1) * 90;
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                double luma = y[row * width + column] & 0xff;
                int chroma = (row / 2) * rowStride + (column / 2) * pixelStride;
                double cb = (u[chroma] & 0xff) - 128;
                double cr = (v[chroma] & 0xff) - 128;
                int outColumn = column;
                int outRow = row;
                if (rotation == 90) {
                    outColumn = height - 1 - row;
                    outRow = column;
                } else if (rotation == 180) {
                    outColumn = width - 1 - column;
                    outRow = height - 1 - row;
                } else if (rotation == 270) {
                    outColumn = row;
                    outRow = width - 1 - column;
                }
                int i = 4 * (outRow * outWidth + outColumn);
                out[i] = clamp(luma + 1.402 * cr);
                out[i + 1] = clamp(luma - 0.344136 * cb - 0.714136 * cr);
                out[i + 2] = clamp(luma + 1.772 * cb);
                out[i + 3] = (byte) 0xff;
            }
        }
    }

    private static byte clamp(double value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
