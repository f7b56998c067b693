/*
 * Drives a dispatcher from MessageDispatcherFactory by hand and checks what the Recorder receives.
 * Each kind of event must reach its own listener, and alerts with codes of 40000 and above pass
 * only when the dispatcher is made for a developer session. Each test drives the looper until the
 * alerts are in, then asserts.
 */
package ai.velteren.hrv.dispatcher;

import static ai.velteren.hrv.Recorder.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import ai.velteren.hrv.Recorder;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.vitals.VitalSignHeartRate;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {

    private final Recorder recorder = new Recorder();

    /**
     * Sends two warnings on either side of 40000, an error above it, and an error in another
     * domain with a low code.
     */
    private static void sendAlerts(SessionMessageDispatcher dispatcher) {
        dispatcher.onSessionWarning(new WarningData(3000, 39999));
        dispatcher.onSessionWarning(new WarningData(3000, 40000));
        dispatcher.onSessionError(new ErrorData(3000, 41001), true);
        dispatcher.onSessionError(new ErrorData(1000, 1002), true);
    }

    @Test
    public void eachEventReachesItsListener() throws Exception {
        // The third listener gets the alerts, and the last argument marks a developer session.
        SessionMessageDispatcher dispatcher = MessageDispatcherFactory.create(recorder, recorder, recorder, false);
        VitalSignsResults results = new VitalSignsResults();
        ImageData image = new ImageData(null, null);

        dispatcher.onVitalSign(new VitalSignHeartRate(72));
        // A null image is dropped, so only the non-null one is recorded.
        dispatcher.onImageAvailable(null);
        dispatcher.onImageAvailable(image);
        dispatcher.onFinalResults(results);
        dispatcher.onSessionWarning(new WarningData(6000, 3504));

        // Waiting only for the warning, which is sent last, relies on events arriving in the order
        // they were sent.
        runUntil(() -> !recorder.alerts.isEmpty(), 2000);
        assertEquals(72, recorder.vitalSigns.get(0).getValue());
        assertEquals(Arrays.asList(image), recorder.images);
        assertSame(results, recorder.results);
        assertEquals(Arrays.asList("6000/3504"), recorder.alerts);
    }

    @Test
    public void alertsFrom40000UpReachOnlyADeveloperSession() throws Exception {
        sendAlerts(MessageDispatcherFactory.create(null, null, recorder, false));
        runUntil(() -> recorder.alerts.size() >= 2, 2000);
        // Without the developer flag, 40000 and 41001 are dropped, while 1000/1002 passes because
        // its code is under 40000.
        assertEquals(Arrays.asList("3000/39999", "1000/1002"), recorder.alerts);

        recorder.alerts.clear();
        sendAlerts(MessageDispatcherFactory.create(null, null, recorder, true));
        runUntil(() -> recorder.alerts.size() >= 4, 2000);
        assertEquals(Arrays.asList("3000/39999", "3000/40000", "3000/41001", "1000/1002"), recorder.alerts);
    }
}
