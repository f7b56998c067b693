package examples;

import ai.velteren.flutter_sdk.VelterenFlutterSdkPlugin;
import ai.velteren.hrv.Recorder;
import ai.velteren.hrv.license.LicenseManagerFactory;

import android.app.Activity;
import android.view.View;

import io.flutter.embedding.engine.EngineStandIn;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.HashMap;
import java.util.Map;

import stubs.camera.FrameSource;
import stubs.display.TextureViewStandIn;
import stubs.licence.LicenceServerStandIn;

/**
 * The Flutter engine's and Dart's part, done by the engine stand-in, against the plugin under
 * Robolectric: the camera stand-in films examples/frames and the licence-server stand-in refuses
 * the licence. Prints each reply and each event as Dart receives it; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    private final EngineStandIn engine = new EngineStandIn();

    /**
     * Arguments alternate key and value, so arguments("type", "face", "processingTime", 20) gives
     * {type=face, processingTime=20}; a repeated key keeps its last value, and an odd count throws
     * on the missing value.
     */
    private static Map<String, Object> arguments(Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return arguments;
    }

    /**
     * The reply goes through print, so identical replies in a row fold into one line.
     */
    private void call(String method, Map<String, Object> arguments) {
        print("invokeMethod " + method + (arguments != null ? " " + arguments : "") + " -> "
                + engine.invokeMethod(VelterenFlutterSdkPlugin.NAME, method, arguments));
    }

    /**
     * Written by the event sinks and polled by the awaits in run, hence volatile; lastState holds
     * the payload of the latest state_change event.
     */
    private volatile Object lastState;
    private volatile boolean sessionResults;
    private volatile int managerEvents;
    /**
     * Touched only inside the synchronized print.
     */
    private String lastEvent;
    private int repeats;

    /** Prints each event as Dart receives it; a run of the same event prints once, with its count. */
    private synchronized void print(String event) {
        // For events A, A, A, B this prints A, then "(the same, 2 more times)", then B; a final
        // run's count shows only once some later line is printed.
        if (event.equals(lastEvent)) {
            repeats++;
            return;
        }
        if (repeats > 0) {
            System.out.println("  (the same, " + repeats + " more times)");
        }
        System.out.println(event);
        lastEvent = event;
        repeats = 0;
    }

    private EventChannel.EventSink printer(String channel) {
        return new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                // Each event is taken to be a map with event and payload keys.
                Map<?, ?> map = (Map<?, ?>) event;
                if ("state_change".equals(map.get("event"))) {
                    lastState = map.get("payload");
                }
                // The or-assignment keeps the flag true once any session_results event arrives,
                // until run clears it.
                sessionResults |= "session_results".equals(map.get("event"));
                // Every event on the manager channel counts, whatever its name.
                managerEvents += channel.equals("health_manager_events") ? 1 : 0;
                print("  [" + channel + "] " + map.get("event") + ": " + map.get("payload"));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                print("  [" + channel + "] error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void endOfStream() {
                print("  [" + channel + "] end");
            }
        };
    }

    @Test
    public void run() throws Exception {
        // Both properties are set before the plugin or activity exists.
        System.setProperty(FrameSource.FRAMES_FOLDER_PROPERTY, "examples/frames");
        LicenceServerStandIn licenceServer = LicenceServerStandIn.start();
        System.setProperty(LicenseManagerFactory.SERVER_URL_PROPERTY, licenceServer.url());
        // setup() takes the activity through create, start and resume, so it can host the camera
        // view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        VelterenFlutterSdkPlugin plugin = new VelterenFlutterSdkPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(engine, engine));
        plugin.onAttachedToActivity(() -> activity);
        // Listening before the first call means no event from the calls below goes unprinted.
        engine.listen("plugins.velteren.ai/session_events", printer("session_events"));
        engine.listen("plugins.velteren.ai/health_manager_events", printer("health_manager_events"));

        call("getVelterenVersionInfo", null);
        // This session request comes before healthMonitorManagerInit, so its reply shows how the
        // plugin answers before the manager is set up.
        call("createSession", arguments("type", "face", "processingTime", 20));
        call("healthMonitorManagerInit", arguments("licenseKey", "demo-key", "productId", "demo-product"));
        // The license check's info and its refusal.
        Recorder.await(() -> managerEvents >= 2, 10000);
        call("createSession", arguments("type", "heart", "processingTime", 20));
        call("createSession", arguments("type", "face", "processingTime", 20, "subjectAge", 17.0));

        // View id 1, with the face rectangle's colour, stroke and visibility passed as creation
        // arguments.
        PlatformView cameraView = engine.createView("plugins.velteren.ai/camera_view", activity, 1,
                arguments("faceRectColor", "#FF00C853", "faceRectStroke", 6.0, "hideFaceRect", false));
        View view = cameraView.getView();
        activity.setContentView(view);
        // A non-zero width shows the view has been laid out.
        Recorder.await(() -> view.getWidth() > 0, 5000);
        TextureViewStandIn surface = Shadow.extract(view);
        print("camera view " + view.getClass().getSimpleName() + ", " + view.getWidth() + "x" + view.getHeight()
                + ", alpha " + view.getAlpha());

        for (String type : new String[] {"face", "finger"}) {
            // The count is taken before each session, so the line printed after stop shows only
            // that session's frames.
            int posted = surface.getPostedFrames();
            call("createSession", arguments("type", type, "processingTime", 20, "deviceOrientation", 0,
                    "subjectGender", 1, "subjectAge", 35.0, "subjectWeight", 70.0));
            Recorder.await(() -> "active".equals(lastState), 10000);
            // Cleared before start, so the wait below needs a fresh session_results event.
            sessionResults = false;
            call("start", null);
            // The license is checked again once the session measures; the refusal stops it.
            Recorder.await(() -> sessionResults && "active".equals(lastState), 20000);
            call("getSessionState", null);
            call("stop", null);
            print("camera view posted " + (surface.getPostedFrames() - posted) + " frames, alpha " + view.getAlpha());
            call("terminateSession", null);
            // Waiting for terminated keeps the next session request from arriving while this one
            // is still open.
            Recorder.await(() -> "terminated".equals(lastState), 5000);
            print("camera view alpha " + view.getAlpha());
        }
        call("calibrate", null);
        // An empty line forces out the count of any final run of repeated events.
        print("");
        cameraView.dispose();
        licenceServer.stop();
    }
}
