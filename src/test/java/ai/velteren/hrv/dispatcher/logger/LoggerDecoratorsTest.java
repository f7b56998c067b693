/*
 * Robolectric tests of two logger decorators. The RRI logger must write the final RRI series to
 * RRi.csv in the session folder and still pass the same results object on through its dispatcher.
 * The measurements logger must write a CSV row at start, one each second and one at stop, then
 * copy the log into Downloads through MediaStore and delete the session folder. Both tests share
 * one session folder path and start each logger with onMeasuringStart before feeding it.
 */
package ai.velteren.hrv.dispatcher.logger;

import static ai.velteren.hrv.Recorder.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.velteren.hrv.Recorder;
import ai.velteren.hrv.api.RRIValue;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.vitals.VitalSignHeartRate;
import ai.velteren.hrv.api.v4.vitals.VitalSignPNSIndex;
import ai.velteren.hrv.api.v4.vitals.VitalSignPRQ;
import ai.velteren.hrv.api.v4.vitals.VitalSignRRI;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.dispatcher.MessageDispatcherFactory;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerDecoratorsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The folder's own name must come back as the last segment of the MediaStore RELATIVE_PATH
     * checked in the second test.
     */
    private final File sessionFolder = new File(context.getFilesDir(), "default/2026-12-17_10-00-00");
    private final Recorder recorder = new Recorder();

    @Test
    public void rriLoggerWritesTheFinalRriSeriesAndPassesTheResultsOn() throws Exception {
        // The dispatcher is built around the Recorder, so the results that onFinalResults passes
        // on can be observed.
        RRILoggerDecorator logger = new RRILoggerDecorator(new RRILoggerImpl(),
                MessageDispatcherFactory.create(recorder, null, null, false));
        VitalSignsResults results = new VitalSignsResults();
        results.set(new VitalSignRRI(Arrays.asList(new RRIValue(800, 0.8), new RRIValue(825, 1.625)), null));

        logger.onMeasuringStart(sessionFolder.getPath());
        logger.onFinalResults(results);

        // Each RRIValue becomes one row, with the time to three decimals and then the interval:
        // (800, 0.8) gives "0.800,800" and (825, 1.625) gives "1.625,825".
        assertEquals(Arrays.asList("Time,RRi", "0.800,800", "1.625,825"),
                Files.readAllLines(new File(sessionFolder, "RRi.csv").toPath()));
        // The results reach the Recorder asynchronously, so the test waits for them; assertSame
        // then requires the very object given, not an equal one.
        runUntil(() -> recorder.results != null, 2000);
        assertSame(results, recorder.results);
    }

    @Test
    public void measurementsCsvHasOneRowASecondInLineWithItsHeader() throws Exception {
        MeasurementsLogger measurements = new MeasurementsLoggerRppg();
        // This dispatcher gets no Recorder: only the CSV copy is checked.
        MeasurementsLoggerDecorator logger = new MeasurementsLoggerDecorator(context, measurements,
                MessageDispatcherFactory.create(null, null, null, false));

        logger.onMeasuringStart(sessionFolder.getPath());
        logger.onVitalSign(new VitalSignHeartRate(72));
        logger.onVitalSign(new VitalSignPRQ(4.5, null));
        logger.onVitalSign(new VitalSignPNSIndex(1.25));
        // The second value, 3001, is the one the row must show under WarningsErrorsCode.
        logger.onSessionWarning(new WarningData(3000, 3001));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The log thread appends the row due at one second; the clock stays where it is meanwhile.
        long end = System.currentTimeMillis() + 5000;
        // The test reads the private rowCount through reflection until two rows (start and one
        // second) are written, for at most 5 s of real time. Stopping earlier would leave three
        // lines, not four.
        while ((int) ReflectionHelpers.getField(measurements, "rowCount") < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        logger.onMeasurementStop();

        // The log is copied to Downloads/Velteren/<session> through MediaStore, which Robolectric
        // keeps in its content resolver, and the session folder goes.
        ContentValues copy = shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(copy.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("AppLogFile_Android_.*_rppg_.*\\.csv"));
        assertEquals("Download/Velteren/2026-12-17_10-00-00", copy.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertFalse(sessionFolder.exists());
        List<String> lines;
        try (InputStream in = context.getContentResolver().openInputStream(
                Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"))) {
            lines = Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
        }
        // The rows at start, after a second, and at the stop.
        assertEquals(4, lines.size());
        List<String> header = Arrays.asList(lines.get(0).split(","));
        for (String line : lines) {
            // The limit of -1 keeps trailing empty fields, so every line, header included, must
            // have all 27 columns even where the last ones are blank.
            assertEquals(27, line.split(",", -1).length);
        }
        List<String> row = Arrays.asList(lines.get(2).split(","));
        assertEquals("72", row.get(header.indexOf("HeartRate")));
        assertEquals("4.5", row.get(header.indexOf("PRQ")));
        assertEquals("1.25", row.get(header.indexOf("PNSIndex")));
        assertEquals("3001", row.get(header.indexOf("WarningsErrorsCode")));
        // The one-second row has no battery reading, while the stop row on the next line must
        // carry a real one.
        assertEquals("NaN", row.get(header.indexOf("BatteryLevel")));
        assertNotEquals("NaN", lines.get(3).split(",")[header.indexOf("BatteryLevel")]);
    }
}
