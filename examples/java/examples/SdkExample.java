/*
 * Uses the SDK as an app would, with this class as the manager listener and, for each session, the
 * vital-signs, image and alerts listener. measure(session) clears the results, waits for ACTIVE,
 * starts the session, and waits until final results have arrived and the session is ACTIVE again.
 * Between the two measurements it asks for a second builder while the face session is open, runs
 * NativeAdapter.meanRgb on the first frame received, and terminates the face session before the
 * finger session is built. The callbacks write results and firstImage, which the waits and the
 * meanRgb step read.
 */
package examples;

import ai.velteren.hrv.HealthMonitorManager;
import ai.velteren.hrv.NativeAdapter;
import ai.velteren.hrv.Recorder;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.HealthMonitorSession.SessionState;
import ai.velteren.hrv.api.RRIValue;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.camera.FrameSource;

/**
 * The SDK used as an app uses it, under Robolectric with the camera stand-in filming
 * examples/frames: a face measurement, then a finger measurement, each to the end of its
 * processing time. Prints what the SDK reports; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample implements HealthMonitorManager.HealthMonitorManagerListener, VitalSignsListener,
        ImageListener, AlertsListener {

    private final Context context = RuntimeEnvironment.getApplication();
    private volatile VitalSignsResults results;
    private volatile ImageData firstImage;

    @Test
    public void measure() throws Exception {
        // Set before the manager is created.
        System.setProperty(FrameSource.FRAMES_FOLDER_PROPERTY, "examples/frames");
        // This instance is the manager listener and receives ready and error calls.
        HealthMonitorManager manager = new HealthMonitorManager(context, null, this);

        System.out.println("== Face measurement, 20 s");
        HealthMonitorSession face = manager.createFaceSessionBuilder(context, 20)
                .withVitalSignsListener(this).withImageListener(this).withAlertsListener(this).build();
        measure(face);
        // Only ExceptionInInitializerError is caught and printed; any other failure ends the test.
        try {
            manager.createFingerSessionBuilder(context, 20);
        } catch (ExceptionInInitializerError e) {
            System.out.println("second session while one is open: " + e.getMessage());
        }
        // firstImage is the first frame of the face session; if none arrived this line throws
        // NullPointerException.
        int[] rgb = NativeAdapter.meanRgb(firstImage.getImage());
        System.out.printf("NativeAdapter.meanRgb of a %dx%d frame: %d, %d, %d%n", firstImage.getImage().getWidth(),
                firstImage.getImage().getHeight(), rgb[0], rgb[1], rgb[2]);
        // The face session is terminated before the finger session is built, unlike the attempt
        // above.
        face.terminate();

        System.out.println("== Finger measurement, 20 s");
        measure(manager.createFingerSessionBuilder(context, 20)
                .withVitalSignsListener(this).withImageListener(this).withAlertsListener(this).build());
        manager.reset();
    }

    private void measure(HealthMonitorSession session) throws InterruptedException {
        // Clearing first keeps the previous session's results from ending this session's wait at
        // once.
        results = null;
        Recorder.await(() -> session.getState() == SessionState.ACTIVE, 10000);
        session.start();
        // The processing time, 20 s, and the final results.
        Recorder.await(() -> results != null && session.getState() == SessionState.ACTIVE, 60000);
    }

    @Override
    public void onHealthManagerReady() {
        System.out.println("manager ready");
    }

    @Override
    public void onHealthManagerError(int errorDomain, int errorCode) {
        System.out.println("manager error " + errorDomain + "/" + errorCode);
    }

    @Override
    public void onSessionStateChange(HealthMonitorSession session, SessionState state) {
        System.out.println("state " + state);
    }

    @Override
    public void onVitalSign(VitalSign vitalSign) {
        System.out.println("vital sign " + vitalSign.getType() + ": " + vitalSign.getValue());
    }

    @Override
    public void onFinalResults(VitalSignsResults vitalSignsResults) {
        System.out.println("final results:");
        // A type missing from the results gives null, which is printed as "null".
        VitalSign heartRate = vitalSignsResults.getResult(VitalSignTypes.HEART_RATE);
        VitalSign meanRri = vitalSignsResults.getResult(VitalSignTypes.MEAN_RRI);
        VitalSign sdnn = vitalSignsResults.getResult(VitalSignTypes.SDNN);
        VitalSign rri = vitalSignsResults.getResult(VitalSignTypes.RRI);
        System.out.println("  heart rate " + (heartRate != null ? heartRate.getValue() : null) + " bpm");
        System.out.println("  mean RRI " + (meanRri != null ? meanRri.getValue() : null) + " ms");
        System.out.println("  SDNN " + (sdnn != null ? sdnn.getValue() : null) + " ms");
        if (rri != null) {
            StringBuilder line = new StringBuilder("  RRI (ms at s):");
            // The RRI value is cast unchecked to a list of RRIValue.
            for (RRIValue value : (List<RRIValue>) rri.getValue()) {
                line.append(String.format(" %d@%.2f", value.getInterval(), value.getTimestamp()));
            }
            System.out.println(line);
        }
        // Set only after printing, so the wait in measure ends once the results are on the
        // console.
        results = vitalSignsResults;
    }

    @Override
    public void onImage(ImageData imageData) {
        // Only the very first frame is kept, so later frames, including the finger session's,
        // never replace it.
        if (firstImage == null) {
            firstImage = imageData;
        }
    }

    @Override
    public void onWarning(WarningData warningData) {
        System.out.println("warning " + warningData.getDomain() + "/" + warningData.getCode());
    }

    @Override
    public void onError(ErrorData errorData) {
        System.out.println("error " + errorData.getDomain() + "/" + errorData.getCode());
    }
}
