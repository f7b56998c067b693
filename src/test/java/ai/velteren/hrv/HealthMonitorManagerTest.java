/*
 * Checks HealthMonitorManager through its info listener, which turns each callback into a string
 * in one list: ready, info with its code, error with domain and code, and session states by name.
 * One test runs without licence data and covers the one-session limit, reset and a builder given
 * conflicting settings. The other two share assertRefused, where a refused or failed licence check
 * must enable no vital sign and stop a measurement once it starts.
 */
package ai.velteren.hrv;

import static ai.velteren.hrv.Recorder.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.HealthMonitorSession.SessionState;
import ai.velteren.hrv.api.LicenseData;
import ai.velteren.hrv.imagemanipulation.DeviceOrientation;
import ai.velteren.hrv.imagemanipulation.ImageRotation;
import ai.velteren.hrv.license.LicenseManagerFactory;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import stubs.licence.LicenceServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class HealthMonitorManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The licence check's thread adds to the list while the test thread reads it, so the list is
     * copy-on-write.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private volatile HealthMonitorEnabledVitalSigns enabled;

    private final HealthMonitorManager.HealthMonitorManagerInfoListener listener =
            new HealthMonitorManager.HealthMonitorManagerInfoListener() {
                @Override public void onHealthMonitorManagerInfo(int infoCode, Object data) {
                    events.add("info " + infoCode);
                    // Every info event's data is taken as the enabled vital signs, and
                    // assertRefused reads them after the 51001 event.
                    enabled = (HealthMonitorEnabledVitalSigns) data;
                }
                @Override public void onHealthManagerReady() { events.add("ready"); }
                @Override public void onHealthManagerError(int domain, int code) { events.add("error " + domain + "/" + code); }
                @Override public void onSessionStateChange(HealthMonitorSession session, SessionState state) { events.add(state.name()); }
            };

    @Test
    public void withoutLicenceDataItIsReadyAtOnceAndRunsOneSessionAtATime() throws Exception {
        Recorder.setUp(context, "");
        // With null licence data the manager reports ready before the constructor returns, so the
        // list is checked without waiting.
        HealthMonitorManager manager = new HealthMonitorManager(context, null, listener);
        assertEquals("[ready]", events.toString());

        HealthMonitorSession session = manager.createFaceSessionBuilder(context, 20).build();
        try {
            manager.createFingerSessionBuilder(context, 20);
            fail("a second session");
        } catch (ExceptionInInitializerError e) {
            assertEquals("Max sessions reached (1)", e.getMessage());
        }
        assertTrue(runUntil(() -> session.getState() == SessionState.ACTIVE, 5000));
        session.terminate();

        // Terminating the first session frees the slot, so a finger session can be built; reset
        // then ends it at once, as the state read straight after shows.
        HealthMonitorSession next = manager.createFingerSessionBuilder(context, 20).build();
        manager.reset();
        assertEquals(SessionState.TERMINATED, next.getState());

        // A builder given both an image rotation and a device orientation is abandoned.
        try {
            manager.createFaceSessionBuilder(context, 20).withDeviceOrientation(DeviceOrientation.PORTRAIT)
                    .withImageRotation(ImageRotation.ROTATION_90);
            fail("both");
        } catch (HealthMonitorException e) {
            assertEquals(7004, e.getErrorCode());
        }
        // A new session still builds after the abandoned builder.
        manager.createFaceSessionBuilder(context, 20).build().terminate();
    }

    /**
     * The license check refuses the license with the given status at start, and again when a
     * session starts measuring, which stops it.
     */
    private void assertRefused(String serverUrl, int status) throws Exception {
        Recorder.setUp(context, "");
        System.setProperty(LicenseManagerFactory.SERVER_URL_PROPERTY, serverUrl);
        String error = "error " + HealthMonitorManager.INVALID_LICENSE + "/" + status;
        HealthMonitorManager manager = new HealthMonitorManager(context, new LicenseData("key", "product"), listener);
        // The check runs off the test thread, so the looper is driven until both events are in,
        // allowing ten seconds for the exchange.
        assertTrue(runUntil(() -> events.size() >= 2, 10000));
        assertEquals(Arrays.asList("info 51001", error), events);
        assertFalse(enabled.isHeartRateEnabled() || enabled.isRRIntervalEnabled());

        events.clear();
        HealthMonitorSession session = manager.createFaceSessionBuilder(context, 20).build();
        assertTrue(runUntil(() -> session.getState() == SessionState.ACTIVE, 5000));
        session.start();
        // Start checks the licence again; the refusal comes back as the same error, and the
        // measurement winds back to ACTIVE.
        assertTrue(runUntil(() -> events.contains(error) && session.getState() == SessionState.ACTIVE, 10000));
        // The license thread's events and the session's states each keep their own order.
        assertEquals(Arrays.asList("info 51001", error),
                events.stream().filter(e -> e.matches("info.*|error.*")).collect(Collectors.toList()));
        // States start at ACTIVE: the list was cleared before build, and INIT does not reach the
        // manager's listener.
        assertEquals(Arrays.asList("ACTIVE", "STARTING", "MEASURING", "STOPPING", "ACTIVE"),
                events.stream().filter(e -> !e.matches("info.*|error.*")).collect(Collectors.toList()));
        session.terminate();
    }

    @Test
    public void aLicenceTheServerRefusesEnablesNothingAndStopsTheMeasurement() throws Exception {
        LicenceServerStandIn server = LicenceServerStandIn.start();
        try {
            assertRefused(server.url(), LicenceServerStandIn.REFUSED);
        } finally {
            server.stop();
        }
    }

    /**
     * A check that reaches no server reports status -1 in place of a server status.
     */
    @Test
    public void aLicenseCheckThatFailsInAnyWayRefusesTheLicense() throws Exception {
        // A plain http address: the exchange fails before anything is sent.
        assertRefused("http://localhost:9/license", -1);
    }
}
