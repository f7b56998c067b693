/*
 * Contract for a measurement driver: start a session, feed timestamped camera frames through
 * process, poll queued algorithm messages, collect vital-sign results with finish, and query the
 * session folder and mode.
 */
package ai.velteren.hrv.driver.vitalsigns;

import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.processor.AlgoMessage;
import ai.velteren.hrv.processor.ProcessResult;

import android.graphics.Bitmap;

public interface SdkDriver {
    void start() throws HealthMonitorException;
    ProcessResult process(String deviceId, Bitmap image, double timestamp, String cameraJSON);
    VitalSignsResults finish(int readyVitalSigns);
    AlgoMessage pollResultMessageQueue();
    String getSessionFolder();
    boolean isMeasuring();
}
