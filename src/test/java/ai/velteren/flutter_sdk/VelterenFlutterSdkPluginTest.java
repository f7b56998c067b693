/*
 * Drives the Flutter plugin under Robolectric through EngineStandIn. Each test calls a plugin
 * method by name with a map of arguments and checks the reply, while events from the session and
 * manager channels are collected into lists. init() starts LicenceServerStandIn and points the
 * license check at it through the system property; that server refuses the license, so a measuring
 * session sees the refusal stop it. Events arrive on other threads, which is why the lists are
 * copy-on-write and checks poll with runUntil under a timeout. attach registers the plugin and
 * both listeners before each test, and stopLicenceServer restores the locale and stops the server
 * afterwards.
 */
package ai.velteren.flutter_sdk;

import static ai.velteren.hrv.Recorder.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.velteren.hrv.Recorder;
import ai.velteren.hrv.license.LicenseManagerFactory;

import android.app.Activity;

import io.flutter.embedding.engine.EngineStandIn;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.licence.LicenceServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class VelterenFlutterSdkPluginTest {

    private final EngineStandIn engine = new EngineStandIn();
    private final VelterenFlutterSdkPlugin plugin = new VelterenFlutterSdkPlugin();
    private final Locale locale = Locale.getDefault();
    private Activity activity;
    /**
     * These are payload maps from the session events channel, in arrival order; event threads
     * write them while the test reads them.
     */
    private final List<Map<?, ?>> sessionEvents = new CopyOnWriteArrayList<>();
    private final List<Map<?, ?>> managerEvents = new CopyOnWriteArrayList<>();
    private LicenceServerStandIn licenceServer;

    /**
     * The sink adds each success event, cast to a map, to the list; errors and end of stream are
     * dropped.
     */
    private static EventChannel.EventSink into(List<Map<?, ?>> events) {
        return new EventChannel.EventSink() {
            @Override public void success(Object event) { events.add((Map<?, ?>) event); }
            @Override public void error(String errorCode, String errorMessage, Object errorDetails) { }
            @Override public void endOfStream() { }
        };
    }

    @Before
    public void attach() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder.setUp(activity, "");
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(engine, engine));
        plugin.onAttachedToActivity(() -> activity);
        // The channel names must match those the plugin sends on, or the lists stay empty and
        // every runUntil times out.
        engine.listen("plugins.velteren.ai/session_events", into(sessionEvents));
        engine.listen("plugins.velteren.ai/health_manager_events", into(managerEvents));
    }

    @After
    public void stopLicenceServer() {
        // Tests may change the default locale, so it is restored even when no server was started.
        Locale.setDefault(locale);
        if (licenceServer != null) {
            licenceServer.stop();
        }
    }

    /**
     * Arguments alternate key then value: call("createSession", "type", "face") sends {type=face},
     * and an odd count throws ArrayIndexOutOfBoundsException when the last key has no value.
     */
    private EngineStandIn.Reply call(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return engine.invokeMethod(VelterenFlutterSdkPlugin.NAME, method, arguments);
    }

    private EngineStandIn.Reply init() throws Exception {
        licenceServer = LicenceServerStandIn.start();
        // The property is set before the manager initialises, and the check thread reads it, so
        // the license goes to this server rather than the default.
        System.setProperty(LicenseManagerFactory.SERVER_URL_PROPERTY, licenceServer.url());
        return call("healthMonitorManagerInit", "licenseKey", "key", "productId", "product");
    }

    /**
     * The filter matches on the event's "event" field and keeps only the payloads, so state
     * changes read as a list such as [init, active].
     */
    private List<Object> sessionEvents(String name) {
        List<Object> payloads = new CopyOnWriteArrayList<>();
        for (Map<?, ?> event : sessionEvents) {
            if (name.equals(event.get("event"))) {
                payloads.add(event.get("payload"));
            }
        }
        return payloads;
    }

    @Test
    public void versionInfo() {
        EngineStandIn.Reply reply = call("getVelterenVersionInfo");
        assertEquals("success", reply.kind);
        assertEquals("{versionName=4.12.1, versionCode=12}", reply.result.toString());
    }

    @Test
    public void theRefusedLicenceReachesTheHealthManagerEvents() throws Exception {
        assertEquals("success", init().kind);
        // The license check runs on its own thread, so the test waits up to 10 seconds for two
        // events: the enabled vital signs, then the error.
        assertTrue(runUntil(() -> managerEvents.size() >= 2, 10000));
        assertEquals("enabled_vital_signs", managerEvents.get(0).get("event"));
        // A refusal leaves the enabled mask at 0, so heart rate reports as disabled.
        assertEquals(false, ((Map<?, ?>) managerEvents.get(0).get("payload")).get("heartRateEnabled"));
        assertEquals("error", managerEvents.get(1).get("event"));
        assertEquals(LicenceServerStandIn.REFUSED, managerEvents.get(1).get("payload"));
    }

    @Test
    public void createSessionErrors() throws Exception {
        EngineStandIn.Reply reply = call("createSession", "type", "face", "processingTime", 20);
        // Before init, createSession is answered with an error reply rather than an exception.
        assertEquals("error(UNSPECIFIED, Health manager has not been initialized)", reply.toString());
        init();
        assertEquals("error(UNSPECIFIED, Unsupported session type)",
                call("createSession", "type", "heart", "processingTime", 20).toString());
        // A subject age of 17 is refused with error code 7008, while 40 is accepted in the next
        // test.
        assertEquals("7008", call("createSession", "type", "face", "processingTime", 20, "subjectAge", 17.0).errorCode);
    }

    @Test
    public void aSessionsStatesReachTheSessionEvents() throws Exception {
        init();
        // The first check's refusal comes before the session starts.
        assertTrue(runUntil(() -> managerEvents.size() >= 2, 10000));
        assertEquals("success", call("createSession", "type", "face", "processingTime", 20,
                "deviceOrientation", 0, "subjectAge", 40.0).kind);
        // The reply can come before the session reaches active, so the test waits for that state
        // before calling start.
        assertTrue(runUntil(() -> sessionEvents("state_change").contains("active"), 5000));
        assertEquals("success", call("start").kind);
        // The license is checked again once the session measures; the refusal stops it.
        assertTrue(runUntil(() -> sessionEvents("state_change").size() >= 6
                && !sessionEvents("session_results").isEmpty(), 10000));
        // After the refusal stops the measurement, the session is back in active, not terminated.
        assertEquals("success(active)", call("getSessionState").toString());
        // stop still succeeds although the measurement has already stopped.
        assertEquals("success", call("stop").kind);
        assertEquals("success", call("terminateSession").kind);
        // The result is not asserted here; the full list below fails instead if terminated never
        // arrives.
        runUntil(() -> sessionEvents("state_change").contains("terminated"), 2000);

        assertEquals("[init, active, starting, measuring, stopping, active, terminating, terminated]",
                sessionEvents("state_change").toString());
    }

    @Test
    public void sessionEventsGoOnAfterTheActivityDetachesAndReattachesInAnyLocale() throws Exception {
        // In a Turkish locale, upper- and lower-casing of i differ, and state names such as init
        // and active contain i, so they must still match.
        Locale.setDefault(new Locale("tr", "TR"));
        init();
        assertEquals("success", call("createSession", "type", "finger", "processingTime", 20).kind);
        assertTrue(runUntil(() -> sessionEvents("state_change").contains("active"), 5000));
        assertEquals("success(active)", call("getSessionState").toString());

        // Detaching and reattaching the activity must keep both the session and its event stream
        // going.
        plugin.onDetachedFromActivity();
        plugin.onAttachedToActivity(() -> activity);
        assertEquals("success", call("terminateSession").kind);
        runUntil(() -> sessionEvents("state_change").contains("terminated"), 2000);
        // A session that never started goes straight from active to terminating.
        assertEquals("[init, active, terminating, terminated]", sessionEvents("state_change").toString());
    }

    @Test
    public void anyOtherMethodIsNotImplemented() {
        // The plugin has no handler for calibrate, so the reply kind is notImplemented.
        assertEquals("notImplemented", call("calibrate").kind);
    }
}
