package ai.velteren.hrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import ai.velteren.hrv.api.v4.vitals.VitalSignTypes;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.camera.FrameSource;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    static class Recorder implements VitalSignsListener, ImageListener, AlertsListener, HealthMonitorSession.StateListener {
        final List<Object> events = new CopyOnWriteArrayList<>();
        final List<SessionState> states = new CopyOnWriteArrayList<>();
        volatile VitalSignsResults results;
        volatile ImageData lastImage;

        @Override public void onVitalSign(VitalSign v) { events.add(v.getType() + "=" + v.getValue()); }
        @Override public void onFinalResults(VitalSignsResults r) { results = r; }
        @Override public void onImage(ImageData i) { lastImage = i; }
        @Override public void onWarning(WarningData w) { events.add("W" + w.getDomain() + "/" + w.getCode()); }
        @Override public void onError(ErrorData e) { events.add("E" + e.getDomain() + "/" + e.getCode()); }
        @Override public void onStateChange(HealthMonitorSession s, SessionState st) { states.add(st); }
    }

    static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    @Test
    public void faceMeasurement() throws Exception {
        System.setProperty(FrameSource.FRAMES_FOLDER_PROPERTY, "examples/frames");
        Context context = RuntimeEnvironment.getApplication();
        HealthMonitorManager manager = new HealthMonitorManager(context, null, null);
        Recorder rec = new Recorder();
        HealthMonitorSession session = manager.createFaceSessionBuilder(context, 20)
                .withVitalSignsListener(rec).withImageListener(rec).withAlertsListener(rec).withStateListener(rec).build();
        assertTrue(runUntil(() -> session.getState() == SessionState.ACTIVE, 5000));
        session.start();
        runUntil(() -> false, 7000);
        System.out.println("states " + rec.states + " events " + rec.events);
        System.out.println("image " + rec.lastImage + " " + (rec.lastImage != null ? NativeAdapter.meanRgb(rec.lastImage.getImage())[0] : 0));
        session.stop();
        assertTrue(runUntil(() -> rec.results != null, 5000));
        for (VitalSign v : rec.results.getResults()) System.out.println("result " + v.getType() + " " + v.getValue());
        session.terminate();
        System.out.println("states " + rec.states);
    }
}
