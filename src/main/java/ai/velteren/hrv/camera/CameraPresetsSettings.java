package ai.velteren.hrv.camera;

import android.hardware.camera2.params.RggbChannelVector;

/**
 * Camera presets of one algorithm, resolved by the native core
 * (NativeAdapter.resolveCameraPresetSettings). A null preset leaves the request's template value.
 */
public class CameraPresetsSettings {

    private final Integer a;
    private final Long b;
    private final Float c;
    private final Integer d;
    private final Integer e;
    private final Integer f;
    private final RggbChannelVector g;
    private final Float h;

    /**
     * @param a auto-exposure mode
     * @param b exposure time in microseconds
     * @param c focus distance
     * @param d auto-focus mode
     * @param e frames a second
     * @param f ISO sensitivity
     * @param g white-balance gains
     * @param h zoom
     */
    public CameraPresetsSettings(Integer a, Long b, Float c, Integer d, Integer e, Integer f,
                                 RggbChannelVector g, Float h) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
    }

    public int getFps() {
        return e;
    }

    public Integer a() {
        return a;
    }

    public Long b() {
        return b;
    }

    public Float c() {
        return c;
    }

    public Integer d() {
        return d;
    }

    public Integer e() {
        return e;
    }

    public Integer f() {
        return f;
    }

    public RggbChannelVector g() {
        return g;
    }

    public Float h() {
        return h;
    }
}
