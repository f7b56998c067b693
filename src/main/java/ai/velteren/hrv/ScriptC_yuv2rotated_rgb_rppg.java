/*
 * Binds the RenderScript script named "yuv2rotated_rgb_rppg", with its own 32- and 64-bit bitcode,
 * exposing the same four rotation kernels and seven globals as the ppg binding. Frame width,
 * height, U/V strides and the Y, U and V allocations are pushed into the script through the
 * setters, and then one doConvert kernel is launched over a U8_4 allocation using whatever values
 * were set before it. Integer setters reuse a single synchronized FieldPacker, and the getters
 * return the values last set through this instance.
 */
package ai.velteren.hrv;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ScriptC_yuv2rotated_rgb_rppg extends ScriptC {
    private Element u32Element;
    private Element allocationElement;
    private Element u8_4Element;
    /**
     * Shared four-byte packer, lazily created and reset per use; the synchronized setters keep two
     * threads from writing into it at once.
     */
    private FieldPacker packer;
    /**
     * Cached global values, written only once setVar has returned; they default to 0 or null until
     * set.
     */
    private long height;
    private long uvPixelStride;
    private long uvRowStride;
    private long width;
    private Allocation uIn;
    private Allocation vIn;
    private Allocation ypsIn;

    public ScriptC_yuv2rotated_rgb_rppg(RenderScript rs) {
        super(rs, "yuv2rotated_rgb_rppg", yuv2rotated_rgb_rppgBitCode.getBitCode32(), yuv2rotated_rgb_rppgBitCode.getBitCode64());
        this.u32Element = Element.U32(rs);
        this.allocationElement = Element.ALLOCATION(rs);
        this.u8_4Element = Element.U8_4(rs);
    }

    public void forEach_doConvert_0(Allocation ain) {
        forEach_doConvert_0(ain, null);
    }

    /**
     * Verifies the input element is U8_4-compatible, then runs kernel slot 1 with a null output
     * allocation; an incompatible element throws RSRuntimeException before any launch. A null
     * LaunchOptions means the full input range.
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
     * As the 0-degree launch, but kernel slot 3.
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
     * As the 0-degree launch, but kernel slot 4.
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
     * As the 0-degree launch, but kernel slot 2; slots 1 to 4 correspond to 0, 90, 180 and 270
     * degrees.
     */
    public void forEach_doConvert_90(Allocation ain, Script.LaunchOptions sc) {
        if (ain.getType().getElement().isCompatible(this.u8_4Element)) {
            forEach(2, (Allocation) null, ain, (FieldPacker) null, sc);
            return;
        }
        throw new RSRuntimeException("Type mismatch with U8_4!");
    }

    /**
     * Global slots are width 0, height 1, uvPixelStride 2, uvRowStride 3, ypsIn 4, uIn 5 and vIn
     * 6, matching the setVar calls in the setters.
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
     * KernelIDs reuse the forEach slot numbers for the same rotations.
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
     * Reports the value cached by the last setter call, not a value read from the script.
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
     * Writes v into the packer as an unsigned 32-bit value and hands it to slot 1; addU32 throws
     * IllegalArgumentException for v outside 0 to 4294967295, leaving the cached height as it was.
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
     * Slot 5 receives the allocation itself through setVar; no packing is needed.
     */
    public synchronized void set_uIn(Allocation v) {
        setVar(5, v);
        this.uIn = v;
    }

    /**
     * Packed like height, into slot 2.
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
     * Packed like height, into slot 3.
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
     * Packed like height, into slot 0.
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
