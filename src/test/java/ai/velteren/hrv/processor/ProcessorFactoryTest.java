/*
 * Robolectric tests of RPPG processors made by ProcessorFactory from one front-camera config and
 * the session configurations NativeAdapter resolves. One test feeds synthetic frames whose
 * brightness pulses at a known rate and checks the live heart-rate signs and the final results.
 * Another checks that a started or closed processor refuses start and that its finishing thread
 * ends. A third checks that demographics out of range are refused with an error code before the
 * session folder is made.
 */
package ai.velteren.hrv.processor;

import static ai.velteren.hrv.Recorder.await;
import static ai.velteren.hrv.Recorder.liveThreads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ai.velteren.hrv.HealthMonitorManager;
import ai.velteren.hrv.NativeAdapter;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.v4.Gender;
import ai.velteren.hrv.api.v4.SubjectDemographic;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignTypes;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.camera.AlgoType;
import ai.velteren.hrv.camera.CameraConfig;
import ai.velteren.hrv.camera.CameraLocation;
import ai.velteren.hrv.camera.CameraType;
import ai.velteren.hrv.camera.CapturedImageData;
import ai.velteren.hrv.imagemanipulation.DeviceOrientation;
import ai.velteren.hrv.imagemanipulation.ImageRotationInfo;
import ai.velteren.hrv.processor.api.Processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProcessorFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Processor createProcessor(SubjectDemographic demographic) {
        // The manager is built and thrown away before the factory runs; only its construction
        // matters here.
        new HealthMonitorManager(context, null, null);
        // The 48 by 64 size and 30 frames a second match the bitmaps and timestamps that frame()
        // produces.
        CameraConfig config = new CameraConfig("front_camera", CameraType.RGB, 30, CameraLocation.FRONT,
                new Size(48, 64), false, 3, "", AlgoType.RPPG, DeviceOrientation.PORTRAIT);
        return ProcessorFactory.createProcessor(context, AlgoType.RPPG, false,
                Collections.singletonList(config), demographic, NativeAdapter.resolveSessionConfigurations());
    }

    /**
     * The callbacks arrive on processor threads while the test thread reads them. Hence the
     * copy-on-write lists, the volatile results and a latch that onProcessorStopped releases once.
     */
    private static class Recorder implements Processor.ProcessorListener {
        final List<VitalSign> vitalSigns = new CopyOnWriteArrayList<>();
        final List<String> measuringStarts = new CopyOnWriteArrayList<>();
        final CountDownLatch stopped = new CountDownLatch(1);
        volatile VitalSignsResults results;

        @Override public void onFinalResults(VitalSignsResults vitalSignsResults) { results = vitalSignsResults; }
        @Override public void onMeasuringStart(String status) { measuringStarts.add(status); }
        @Override public void onProcessorError(ErrorData error) { }
        @Override public void onProcessorStopped() { stopped.countDown(); }
        @Override public void onProcessorWarning(WarningData warning) { }
        @Override public void onSNR(Double snr) { }
        @Override public void onVitalSign(VitalSign vitalSign) { vitalSigns.add(vitalSign); }
    }

    /** Frame k of a face whose brightness pulses beatsPerMinute times a minute at 30 frames a second. */
    private static BitmapImageData frame(int k, double beatsPerMinute) {
        double t = k / 30.0;
        // The brightness swings between 100 and 140 around 120. At 72 a minute one period is 60/72
        // = 0.833 s, or 25 frames: k = 0 gives 120 and the peak of 140 falls near k = 6.25.
        int level = (int) Math.round(120 + 20 * Math.sin(2 * Math.PI * beatsPerMinute / 60 * t));
        Bitmap bitmap = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(level, level, level));
        // The capture timestamp is t in seconds, the same clock that sets the pulse phase.
        return new BitmapImageData("front_camera", bitmap, new CapturedImageData("front_camera", t,
                new Size(48, 64), null), new ImageRotationInfo(0, DeviceOrientation.PORTRAIT, true));
    }

    private Recorder measure(double beatsPerMinute) throws InterruptedException {
        Processor processor = createProcessor(null);
        Recorder recorder = new Recorder();
        processor.setListener(recorder);
        processor.start();
        long startedAt = System.currentTimeMillis();
        // 300 frames at 30 a second give the processor 10 s of signal by timestamp, though they
        // are pushed in far less real time.
        for (int k = 0; k < 300; k++) {
            processor.process(frame(k, beatsPerMinute));
        }
        // The final results hold what was measured for at least its threshold, 5 s.
        Thread.sleep(Math.max(0, 6000 - (System.currentTimeMillis() - startedAt)));
        // The processor is closed only after onProcessorStopped has fired, and the test fails if
        // that takes more than 10 s.
        processor.stop(true);
        assertTrue(recorder.stopped.await(10, TimeUnit.SECONDS));
        processor.close();
        return recorder;
    }

    @Test
    public void pulsingFramesGiveTheirHeartRateAndFinalResults() throws Exception {
        Recorder recorder = measure(72);

        assertFalse(recorder.vitalSigns.isEmpty());
        for (VitalSign vitalSign : recorder.vitalSigns) {
            assertEquals(VitalSignTypes.HEART_RATE, vitalSign.getType());
            // Each live sign must be a heart rate within 3 of 72.
            assertEquals(72, (Integer) vitalSign.getValue(), 3);
        }
        VitalSignsResults results = recorder.results;
        assertEquals(72, (Integer) results.getResult(VitalSignTypes.HEART_RATE).getValue(), 3);
        // The mean RRI at 72 a minute is 60000 / 72 ≈ 833 ms, allowed to be off by 40.
        assertEquals(833, (Integer) results.getResult(VitalSignTypes.MEAN_RRI).getValue(), 40);
        assertNotNull(results.getResult(VitalSignTypes.RRI));
        assertNotNull(results.getResult(VitalSignTypes.SDNN));
    }

    @Test
    public void aRunningOrClosedProcessorStartsNothingAndItsFinishingThreadEnds() throws Exception {
        // Threads of this name left by other tests are counted first, so the end compares against
        // this baseline rather than zero.
        long finishingThreads = liveThreads("FinishProcessingThread");
        Processor processor = createProcessor(null);
        Recorder recorder = new Recorder();
        processor.setListener(recorder);
        processor.start();
        assertStartRefused(processor);
        // Closed while processing: the finishing that close begins leaves it closed.
        processor.close();
        assertTrue(recorder.stopped.await(10, TimeUnit.SECONDS));
        assertStartRefused(processor);

        // Only the first start reached onMeasuringStart; the two refused starts added nothing.
        assertEquals(1, recorder.measuringStarts.size());
        // The finishing thread must end within 5000, bringing the count back to the baseline.
        await(() -> liveThreads("FinishProcessingThread") <= finishingThreads, 5000);
    }

    private static void assertStartRefused(Processor processor) {
        try {
            processor.start();
            fail("started");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void demographicOutOfRangeIsRefusedBeforeAnythingIsMade() {
        // The test expects the session folder "default" to appear only once a processor is
        // created.
        File sessionFolder = new File(context.getFilesDir(), "default");
        // Each out-of-range demographic is refused with its own code, and neither refusal may
        // create the folder.
        assertRefused(new SubjectDemographic(Gender.MALE, 30.0, 39.9), 7007);
        assertRefused(new SubjectDemographic(Gender.FEMALE, 110.5, 80.0), 7008);
        assertFalse(sessionFolder.exists());
        // A demographic of 18.0 and 200.0 is accepted; the processor is closed at once because
        // only the folder's creation is checked.
        createProcessor(new SubjectDemographic(Gender.FEMALE, 18.0, 200.0)).close();
        assertTrue(sessionFolder.exists());
    }

    private void assertRefused(SubjectDemographic demographic, int code) {
        try {
            createProcessor(demographic);
            fail("accepted " + code);
        } catch (HealthMonitorException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
