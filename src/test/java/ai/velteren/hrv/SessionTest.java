package ai.velteren.hrv;

import static ai.velteren.hrv.Recorder.await;
import static ai.velteren.hrv.Recorder.liveThreads;
import static ai.velteren.hrv.Recorder.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.HealthMonitorSession.SessionState;
import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignTypes;
import ai.velteren.hrv.camera.cameradata.CameraParameters;
import ai.velteren.hrv.camera.cameradata.ImageDataWithParameters;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Parcel;
import android.os.PowerManager;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.camera.CameraDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();

    /**
     * Builds a face session with no licence data and no manager listener, feeding all its
     * listeners to the recorder, and returns it once it is ACTIVE.
     */
    private HealthMonitorSession faceSession() throws Exception {
        HealthMonitorSession session = new HealthMonitorManager(context, null, null)
                .createFaceSessionBuilder(context, 20).withVitalSignsListener(recorder)
                .withImageListener(recorder).withAlertsListener(recorder).withStateListener(recorder).build();
        assertTrue(runUntil(() -> session.getState() == SessionState.ACTIVE, 5000));
        return session;
    }

    /**
     * Same as faceSession, for a finger session; its builder takes the state listener through
     * withSessionStateListener.
     */
    private HealthMonitorSession fingerSession() throws Exception {
        HealthMonitorSession session = new HealthMonitorManager(context, null, null)
                .createFingerSessionBuilder(context, 20).withVitalSignsListener(recorder)
                .withImageListener(recorder).withAlertsListener(recorder).withSessionStateListener(recorder)
                .build();
        assertTrue(runUntil(() -> session.getState() == SessionState.ACTIVE, 5000));
        return session;
    }

    /**
     * Each recorded vital sign, cast to Integer, and the final heart rate must lie within 3 of the
     * expected value (69 to 75 for 72), and the results must hold an RRI entry.
     */
    private void assertHeartRate(int expected) {
        assertFalse(recorder.vitalSigns.isEmpty());
        for (VitalSign vitalSign : recorder.vitalSigns) {
            assertEquals(expected, (Integer) vitalSign.getValue(), 3);
        }
        assertEquals(expected, (Integer) recorder.results.getResult(VitalSignTypes.HEART_RATE).getValue(), 3);
        assertNotNull(recorder.results.getResult(VitalSignTypes.RRI));
    }

    /**
     * Reads the torch mode that the shadow CameraManager holds for the back camera id.
     */
    private boolean torchOn() {
        return shadowOf(context.getSystemService(CameraManager.class)).getTorchMode(CameraDeviceStandIn.BACK_CAMERA_ID);
    }

    @Test
    public void faceMeasurementEndsInFinalResultsWithTheFramesHeartRate() throws Exception {
        Recorder.setUp(context, "");
        HealthMonitorSession session = faceSession();

        session.start();
        assertTrue(runUntil(() -> recorder.vitalSigns.size() >= 2, 10000));
        // The face's frames reach the image listener upright, with their colour.
        int[] rgb = NativeAdapter.meanRgb(recorder.images.get(recorder.images.size() - 1).getImage());
        assertEquals(200, rgb[0], 20);
        assertEquals(90, rgb[1], 12);
        assertTrue(recorder.images.get(recorder.images.size() - 1).getRoiData().isRoiValid());
        // Stop returns the session to ACTIVE, and the final results follow within two seconds.
        session.stop();
        assertTrue(runUntil(() -> session.getState() == SessionState.ACTIVE, 5000));
        assertTrue(runUntil(() -> recorder.results != null, 2000));
        session.terminate();

        assertHeartRate(72);
        // The recorder sees INIT and every later state, in exactly this order.
        assertEquals(Arrays.asList(SessionState.INIT, SessionState.ACTIVE, SessionState.STARTING,
                SessionState.MEASURING, SessionState.STOPPING, SessionState.ACTIVE, SessionState.TERMINATING,
                SessionState.TERMINATED), recorder.states);
    }

    @Test
    public void fingerMeasurementEndsAtItsProcessingTimeWithTheTorchOnWhileMeasuring() throws Exception {
        // processingTime=7 ends the measurement by itself, so stop is never called: the test waits
        // up to 15 seconds for results, then for ACTIVE with the torch off.
        Recorder.setUp(context, "processingTime=7\n");
        HealthMonitorSession session = fingerSession();

        session.start();
        assertTrue(runUntil(() -> session.getState() == SessionState.MEASURING, 5000));
        assertTrue(torchOn());
        assertTrue(runUntil(() -> recorder.results != null, 15000));
        assertTrue(runUntil(() -> session.getState() == SessionState.ACTIVE, 2000));
        assertFalse(torchOn());
        session.terminate();

        assertHeartRate(72);
    }

    @Test
    public void aStopBeforeTheFirstMeasuringFrameUndoesTheStart() throws Exception {
        // No frames: the session stays STARTING until it is stopped.
        System.setProperty(stubs.camera.FrameSource.FRAMES_FOLDER_PROPERTY, "target/no-frames");
        HealthMonitorSession session = fingerSession();

        session.start();
        // The torch comes on at start even without frames. Stop sets ACTIVE before it returns,
        // since the state is read without waiting, while the torch goes off a little later.
        assertTrue(runUntil(() -> torchOn(), 2000));
        session.stop();
        assertEquals(SessionState.ACTIVE, session.getState());
        assertTrue(runUntil(() -> !torchOn(), 2000));
        session.terminate();
    }

    @Test
    public void terminateEndsTheSessionsThreadsAndSensorListeners() throws Exception {
        Recorder.setUp(context, "logResults=true\n");
        // The counts are taken first, so that threads already alive with these names don't count;
        // logResults=true adds one log_thread for each session.
        long dispatcherThreads = liveThreads("MessageHandlingThread");
        long logThreads = liveThreads("log_thread");
        HealthMonitorSession session = faceSession();
        assertEquals(logThreads + 1, liveThreads("log_thread"));

        session.terminate();
        // Terminate must end both kinds of thread and unregister every sensor listener within five
        // seconds.
        await(() -> liveThreads("MessageHandlingThread") <= dispatcherThreads
                && liveThreads("log_thread") <= logThreads, 5000);
        assertTrue(shadowOf(context.getSystemService(SensorManager.class)).getListeners().isEmpty());
    }

    @Test
    public void startIsRefusedOnPowerSavingAndOnABatteryUnderTheMinimum() throws Exception {
        Recorder.setUp(context, "minimumBatteryLevel=50\n");
        HealthMonitorSession session = faceSession();
        shadowOf(context.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        // Power save gives domain 6000, code 4. It is cleared before the battery check, so only
        // the 40 of 100 level, under the minimum of 50, can refuse, with code 14.
        assertStartRefused(session, 4);

        shadowOf(context.getSystemService(PowerManager.class)).setIsPowerSaveMode(false);
        setBattery(40);
        assertStartRefused(session, 14);
        setBattery(100);
        session.terminate();
    }

    /**
     * Sends a sticky battery broadcast with its level out of 100, then runs the looper for the
     * full 100 ms, since the condition is never true, so receivers have it before the next start.
     */
    private void setBattery(int level) throws InterruptedException {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        runUntil(() -> false, 100);
    }

    /**
     * Start must throw in domain 6000 with the given code and leave the session ACTIVE.
     */
    private void assertStartRefused(HealthMonitorSession session, int code) {
        try {
            session.start();
            fail("started");
        } catch (HealthMonitorException e) {
            assertEquals(6000, e.getDomain());
            assertEquals(code, e.getErrorCode());
        }
        assertEquals(SessionState.ACTIVE, session.getState());
    }

    @Test
    public void aCameraErrorWhileMeasuringStopsItAndReachesTheAlertsListener() throws Exception {
        Recorder.setUp(context, "");
        HealthMonitorSession session = fingerSession();
        session.start();
        assertTrue(runUntil(() -> session.getState() == SessionState.MEASURING, 5000));

        // Another app takes the torch.
        context.getSystemService(CameraManager.class).setTorchMode(CameraDeviceStandIn.BACK_CAMERA_ID, false);

        // Switching the torch off from outside the session stops the measurement, and exactly one
        // alert, 1000/7, reaches the alerts listener.
        assertTrue(runUntil(() -> session.getState() == SessionState.ACTIVE && !recorder.alerts.isEmpty(), 5000));
        assertEquals(Arrays.asList("1000/7"), recorder.alerts);
        session.terminate();
    }

    @Test
    public void aDeveloperSessionGivesParcelableFramesWithParametersAndCopiesItsLogsToDownloads() throws Exception {
        // developerSession gives frames with camera parameters; logResults with processingTime=8
        // writes logs that are copied once the measurement ends by itself.
        Recorder.setUp(context, "developerSession=true\nlogResults=true\noperationMode=3\nprocessingTime=8\n");
        HealthMonitorSession session = faceSession();
        // files/default holds the session folders, and the wait below needs it to be empty.
        File sessionFolders = new File(context.getFilesDir(), "default");
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());

        session.start();
        // The copy is done once the session folder is gone.
        assertTrue(runUntil(() -> recorder.results != null && !resolver.getInsertStatements().isEmpty()
                && sessionFolders.list().length == 0, 20000));
        session.terminate();

        ImageDataWithParameters frame = (ImageDataWithParameters) recorder.images.get(recorder.images.size() - 1);
        assertEquals(100, (int) frame.getImageDataParameters().get(CameraParameters.ISO).getIso());
        // A frame goes through a parcel, as in an intent, with its parameters.
        Parcel parcel = Parcel.obtain();
        frame.writeToParcel(parcel, 0);
        // Rewinding to position 0 makes createFromParcel read what writeToParcel wrote; the ISO of
        // 100 must survive the round trip.
        parcel.setDataPosition(0);
        frame = ImageDataWithParameters.CREATOR.createFromParcel(parcel);
        assertEquals(100, (int) frame.getImageDataParameters().get(CameraParameters.ISO).getIso());
        List<String> names = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement copy : resolver.getInsertStatements()) {
            names.add(copy.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // Each copy goes to a folder under Download/Velteren whose name has only digits,
            // underscores and dashes.
            assertTrue(copy.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                    .matches("Download/Velteren/[0-9_-]+"));
        }
        // Exactly two files are copied: RRi.csv and one app log matching the pattern.
        assertEquals(2, names.size());
        assertTrue(names.contains("RRi.csv"));
        assertTrue(names.stream().anyMatch(name -> name.matches("AppLogFile_Android_.*_rppg_.*\\.csv")));
    }
}
