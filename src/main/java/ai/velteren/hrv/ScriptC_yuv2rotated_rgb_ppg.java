/*
 * Binds the RenderScript script named "yuv2rotated_rgb_ppg", loading its 32- or 64-bit bitcode,
 * and exposes its four rotation kernels and seven globals to Java. Callers push the frame geometry
 * (width, height, U/V pixel and row stride) and the Y, U and V input allocations through the
 * setters, then launch one doConvert kernel over a U8_4 allocation, and a launch sees the values
 * set before it. The u32 setters share one FieldPacker and are synchronized on this object, and
 * the getters report the last value set here rather than reading the script.
 */
package ai.velteren.hrv;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ScriptC_yuv2rotated_rgb_ppg extends ScriptC {
    private Element u32Element;
    private Element allocationElement;
    private Element u8_4Element;
    /**
     * Four-byte scratch buffer shared by every u32 setter: it is created on the first such call
     * and reset before each reuse, which is why those setters are synchronized.
     */
    private FieldPacker packer;
    /**
     * Java-side copies of the script globals, assigned only after setVar returns; before any
     * setter call they read as 0 or null.
     */
    private long height;
    private long uvPixelStride;
    private long uvRowStride;
    private long width;
    private Allocation uIn;
    private Allocation vIn;
    private Allocation ypsIn;

    public ScriptC_yuv2rotated_rgb_ppg(RenderScript rs) {
        super(rs, "yuv2rotated_rgb_ppg", yuv2rotated_rgb_ppgBitCode.getBitCode32(), yuv2rotated_rgb_ppgBitCode.getBitCode64());
        this.u32Element = Element.U32(rs);
        this.allocationElement = Element.ALLOCATION(rs);
        this.u8_4Element = Element.U8_4(rs);
    }

    public void forEach_doConvert_0(Allocation ain) {
        forEach_doConvert_0(ain, null);
    }

    /**
     * Launches kernel slot 1 with no output allocation, but only after checking that the input's
     * element is compatible with U8_4 (four unsigned bytes per cell); any other element type
     * throws RSRuntimeException and nothing runs. With a null LaunchOptions the launch covers the
     * whole input.
     */
    public void forEach_doConvert_0(Allocation ain, Script.LaunchOptions sc) {
        if (ain.getType().getElement().isCompatible(this.u8_4Element)) {
            forEach(1, (Allocation) null, ain, (FieldPacker) null, sc);
            return;
        }
        throw new RSRuntimeException("Type mismatch with U8_4!");
    }

    public void forEach_doConvert_180(Allocation ain) {
        forEach_doConvert_180(ain, null);
    }

    /**
     * Same element check as the 0-degree launch, dispatching kernel slot 3.
     */
    public void forEach_doConvert_180(Allocation ain, Script.LaunchOptions sc) {
        if (ain.getType().getElement().isCompatible(this.u8_4Element)) {
            forEach(3, (Allocation) null, ain, (FieldPacker) null, sc);
            return;
        }
        throw new RSRuntimeException("Type mismatch with U8_4!");
    }

    public void forEach_doConvert_270(Allocation ain) {
        forEach_doConvert_270(ain, null);
    }

    /**
     * Same element check, dispatching kernel slot 4.
     */
    public void forEach_doConvert_270(Allocation ain, Script.LaunchOptions sc) {
        if (ain.getType().getElement().isCompatible(this.u8_4Element)) {
            forEach(4, (Allocation) null, ain, (FieldPacker) null, sc);
            return;
        }
        throw new RSRuntimeException("Type mismatch with U8_4!");
    }

    public void forEach_doConvert_90(Allocation ain) {
        forEach_doConvert_90(ain, null);
    }

    /**
     * Same element check, dispatching kernel slot 2, so the slot order is 0, 90, 180, 270 degrees
     * as slots 1 to 4.
     */
    public void forEach_doConvert_90(Allocation ain, Script.LaunchOptions sc) {
        if (ain.getType().getElement().isCompatible(this.u8_4Element)) {
            forEach(2, (Allocation) null, ain, (FieldPacker) null, sc);
            return;
        }
        throw new RSRuntimeException("Type mismatch with U8_4!");
    }

    /**
     * FieldIDs name script globals by slot: width 0, height 1, uvPixelStride 2, uvRowStride 3,
     * ypsIn 4, uIn 5, vIn 6; the setters write to these same slots.
     */
    public Script.FieldID getFieldID_height() {
        return createFieldID(1, null);
    }

    public Script.FieldID getFieldID_uIn() {
        return createFieldID(5, null);
    }

    public Script.FieldID getFieldID_uvPixelStride() {
        return createFieldID(2, null);
    }

    public Script.FieldID getFieldID_uvRowStride() {
        return createFieldID(3, null);
    }

    public Script.FieldID getFieldID_vIn() {
        return createFieldID(6, null);
    }

    public Script.FieldID getFieldID_width() {
        return createFieldID(0, null);
    }

    public Script.FieldID getFieldID_ypsIn() {
        return createFieldID(4, null);
    }

    /**
     * KernelIDs use the same slots as the forEach launches, so a script group built from them runs
     * the same kernels.
     */
    public Script.KernelID getKernelID_doConvert_0() {
        return createKernelID(1, 58, null, null);
    }

    public Script.KernelID getKernelID_doConvert_180() {
        return createKernelID(3, 58, null, null);
    }

    public Script.KernelID getKernelID_doConvert_270() {
        return createKernelID(4, 58, null, null);
    }

    public Script.KernelID getKernelID_doConvert_90() {
        return createKernelID(2, 58, null, null);
    }

    /**
     * Returns the cached copy, so a change the script makes to this global is not seen here.
     */
    public long get_height() {
        return this.height;
    }

    public Allocation get_uIn() {
        return this.uIn;
    }

    public long get_uvPixelStride() {
        return this.uvPixelStride;
    }

    public long get_uvRowStride() {
        return this.uvRowStride;
    }

    public Allocation get_vIn() {
        return this.vIn;
    }

    public long get_width() {
        return this.width;
    }

    public Allocation get_ypsIn() {
        return this.ypsIn;
    }

    /**
     * Packs v as a 32-bit unsigned value and sends it to slot 1. FieldPacker.addU32 rejects values
     * below 0 or above 4294967295 with IllegalArgumentException, and then the cached height stays
     * unchanged.
     */
    public synchronized void set_height(long v) {
        FieldPacker fp;
        if (this.packer != null) {
            this.packer.reset();
            fp = this.packer;
        } else {
            this.packer = new FieldPacker(4);
            fp = this.packer;
        }
        fp.addU32(v);
        setVar(1, this.packer);
        this.height = v;
    }

    /**
     * Allocations go to slot 5 directly through setVar, without the packer, and the reference is
     * cached.
     */
    public synchronized void set_uIn(Allocation v) {
        setVar(5, v);
        this.uIn = v;
    }

    /**
     * Same packing as set_height, sent to slot 2.
     */
    public synchronized void set_uvPixelStride(long v) {
        FieldPacker fp;
        if (this.packer != null) {
            this.packer.reset();
            fp = this.packer;
        } else {
            this.packer = new FieldPacker(4);
            fp = this.packer;
        }
        fp.addU32(v);
        setVar(2, this.packer);
        this.uvPixelStride = v;
    }

    /**
     * Same packing, sent to slot 3.
     */
    public synchronized void set_uvRowStride(long v) {
        FieldPacker fp;
        if (this.packer != null) {
            this.packer.reset();
            fp = this.packer;
        } else {
            this.packer = new FieldPacker(4);
            fp = this.packer;
        }
        fp.addU32(v);
        setVar(3, this.packer);
        this.uvRowStride = v;
    }

    public synchronized void set_vIn(Allocation v) {
        setVar(6, v);
        this.vIn = v;
    }

    /**
     * Same packing, sent to slot 0.
     */
    public synchronized void set_width(long v) {
        FieldPacker fp;
        if (this.packer != null) {
            this.packer.reset();
            fp = this.packer;
        } else {
            this.packer = new FieldPacker(4);
            fp = this.packer;
        }
        fp.addU32(v);
        setVar(0, this.packer);
        this.width = v;
    }

    public synchronized void set_ypsIn(Allocation v) {
        setVar(4, v);
        this.ypsIn = v;
    }
}
