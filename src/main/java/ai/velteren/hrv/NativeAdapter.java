/*
 * Gives Java static entry points that forward unchanged to native methods, each a one-line
 * pass-through with the same arguments and result. The native code takes a configuration folder
 * through one call, and its resolve calls return session, runtime and camera preset objects. The
 * native methods must already be bound to a loaded library, or the JVM throws UnsatisfiedLinkError
 * on the first call.
 */
package ai.velteren.hrv;

import ai.velteren.hrv.camera.CameraPresetsSettings;
import ai.velteren.hrv.session.SessionConfigurations;
import ai.velteren.hrv.session.SessionRuntimeConfigurations;

import android.graphics.Bitmap;

public class NativeAdapter {

    public static int[] meanRgb(Bitmap bitmap) {
        return mean_rgb(bitmap);
    }

    public static void setConfigurationFolder(String configuration_folder) {
        set_configuration_folder(configuration_folder);
    }

    public static SessionConfigurations resolveSessionConfigurations() {
        return resolve_session_configurations();
    }

    public static SessionRuntimeConfigurations resolveSessionRuntimeConfigurations() {
        return resolve_session_runtime_configurations();
    }

    public static CameraPresetsSettings resolveCameraPresetSettings(int algoType) {
        return resolve_camera_presets(algoType);
    }

    private static native int[] mean_rgb(Bitmap bitmap);
    private static native void set_configuration_folder(String configuration_folder);
    private static native SessionConfigurations resolve_session_configurations();
    private static native SessionRuntimeConfigurations resolve_session_runtime_configurations();
    private static native CameraPresetsSettings resolve_camera_presets(int algoType);
}
