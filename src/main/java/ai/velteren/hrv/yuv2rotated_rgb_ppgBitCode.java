package ai.velteren.hrv;

/**
 * Placeholder for what the RenderScript compiler generates from the yuv2rotated_rgb_ppg kernel:
 * its 32-bit and 64-bit bitcode. No RenderScript compiler exists here, so both are empty; the
 * RenderScript runtime stand-in (stubs/android) carries out the kernels instead.
 */
public class yuv2rotated_rgb_ppgBitCode {

    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
