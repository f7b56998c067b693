package ai.velteren.hrv;

import static org.robolectric.Shadows.shadowOf;

import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.HealthMonitorSession.SessionState;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;

import android.content.Context;
import android.os.Looper;

import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import binahhrv.NativeCore;
import stubs.camera.FrameSource;

/**
 * Records what a session hands its listeners, and drives the main looper while the test waits.
 */
public class Recorder implements VitalSignsListener, ImageListener, AlertsListener,
        HealthMonitorSession.StateListener {

    /** The example's frames: a loop of 25 that pulses 72 times a minute at 30 frames a second. */
    public static final String FRAMES = "examples/frames";

    public final List<VitalSign> vitalSigns = new CopyOnWriteArrayList<>();
    public final List<String> alerts = new CopyOnWriteArrayList<>();
    public final List<SessionState> states = new CopyOnWriteArrayList<>();
    public final List<ImageData> images = new CopyOnWriteArrayList<>();
    public volatile VitalSignsResults results;

    @Override public void onVitalSign(VitalSign vitalSign) { vitalSigns.add(vitalSign); }
    @Override public void onFinalResults(VitalSignsResults vitalSignsResults) { results = vitalSignsResults; }
    @Override public void onImage(ImageData imageData) { images.add(imageData); }
    @Override public void onWarning(WarningData warning) { alerts.add(warning.getDomain() + "/" + warning.getCode()); }
    @Override public void onError(ErrorData error) { alerts.add(error.getDomain() + "/" + error.getCode()); }
    @Override public void onStateChange(HealthMonitorSession session, SessionState state) { states.add(state); }

    /** Runs the main looper, its clock following real time, until done or the time is up. */
    public static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** As runUntil, but fails when the time is up. */
    public static void await(BooleanSupplier done, long millis) throws InterruptedException {
        if (!runUntil(done, millis)) {
            throw new AssertionError("not done in " + millis + " ms");
        }
    }

    /** How many live threads have the given name. */
    public static long liveThreads(String name) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.isAlive() && thread.getName().equals(name)).count();
    }

    /** Films the example's frames and writes the native core's settings file. */
    public static void setUp(Context context, String settings) throws IOException {
        System.setProperty(FrameSource.FRAMES_FOLDER_PROPERTY, FRAMES);
        try (FileWriter writer = new FileWriter(context.getFilesDir() + "/" + NativeCore.SETTINGS_FILE)) {
            writer.write(settings);
        }
    }
}
