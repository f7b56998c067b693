/*
 * Passes every callback on while logging the measurement to CSV. It keeps the latest vital signs
 * and the alert codes seen since the last row. When measuring starts, it points the logger at the
 * session folder and writes a first row with the battery level. After that it writes a row every
 * second on its own log thread. When measuring stops, it cancels the timer, writes a last row,
 * saves the file, copies the session folder to Downloads, and deletes the folder only if the copy
 * succeeded. A warning with code 3500 discards the collected results.
 */
package ai.velteren.hrv.dispatcher.logger;

import ai.velteren.hrv.Utils;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.dispatcher.MessageDispatcherDecorator;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;

import android.content.ContentResolver;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class MeasurementsLoggerDecorator extends MessageDispatcherDecorator {

    /**
     * Runs the per-second snapshots on the log_thread looper.
     */
    private final Handler logHandler;
    private final BatteryManager batteryManager;
    private final ContentResolver contentResolver;
    private final MeasurementsLogger logger;

    private String sessionPath;
    /**
     * Replaced with a new object on reset and on final results, never cleared in place.
     */
    private VitalSignsResults latestResults = new VitalSignsResults();
    /**
     * Alert codes gathered since the last row. The list is also the lock that guards it.
     */
    private final List<Integer> errorCodes = new ArrayList<>();

    public MeasurementsLoggerDecorator(Context context, MeasurementsLogger logger, SessionMessageDispatcher delegate) {
        super(delegate);
        this.logger = logger;
        batteryManager = context.getSystemService(BatteryManager.class);
        contentResolver = context.getContentResolver();
        HandlerThread handlerThread = new HandlerThread("log_thread");
        handlerThread.start();
        logHandler = new Handler(handlerThread.getLooper());
    }

    private void copyLogsToDownloads() {
        String srcFolder = sessionPath + File.separator;
        // For a session path ending in "abc", the copy goes to "Velteren/abc" under Downloads.
        String relativePath = "Velteren" + File.separator + Paths.get(sessionPath).getFileName().toString();
        boolean isSuccess = Utils.copyFolderToDownloads(contentResolver, srcFolder, relativePath);
        if (isSuccess) {
            // The folder is deleted only after a successful copy, so a failed copy leaves the logs
            // in place.
            Utils.deleteFolder(new File(sessionPath));
        }
    }

    private void recordSnapshot(boolean recordBatteryLevel) {
        Integer batteryLevel = null;
        // Only the first and last rows carry a battery level. The per-second rows pass false and
        // get NaN.
        if (recordBatteryLevel) batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // Alerts arrive on other threads, so the codes are read and cleared under their lock.
        synchronized (errorCodes) {
            logger.appendRow(latestResults, batteryLevel, errorCodes);
            errorCodes.clear();
        }
    }

    private void resetResults() {
        latestResults = new VitalSignsResults();
    }

    private void stopLogging() {
        // Cancels the per-second task before the final row, so no periodic row is appended after
        // it or into the buffer that saveFile clears.
        logHandler.removeCallbacksAndMessages(null);
        recordSnapshot(true);
        logger.saveFile();
        copyLogsToDownloads();
        synchronized (errorCodes) {
            errorCodes.clear();
        }
    }

    @Override
    public void onFinalResults(VitalSignsResults results) {
        // Final results replace the running snapshot, so any later row shows the final values.
        latestResults = results;
        super.onFinalResults(results);
    }

    @Override
    public void onMeasurementStop() {
        super.onMeasurementStop();
        stopLogging();
    }

    @Override
    public void onMeasuringStart(String sessionFolderPath) {
        // Discards results from a previous measurement before the first row is written.
        resetResults();

        sessionPath = sessionFolderPath;
        logger.setOutputDirectory(sessionFolderPath);
        recordSnapshot(true);
        // Appends a row every second until the measurement stops
        logHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordSnapshot(false);
                // Re-posting from inside run keeps the one-second chain going.
                // removeCallbacksAndMessages in stopLogging ends it.
                logHandler.postDelayed(this, 1000L);
            }
        }, 1000L);

        super.onMeasuringStart(sessionFolderPath);
    }

    @Override
    public void onSessionError(ErrorData error, boolean isMandatoryErrorEnabled) {
        super.onSessionError(error, isMandatoryErrorEnabled);
        if (error != null) {
            synchronized (errorCodes) {
                // Errors are added even when the code is already present, unlike warnings, so a
                // repeated error appears more than once in the row.
                errorCodes.add(error.getCode());
            }
        }
    }

    @Override
    public void onSessionWarning(WarningData warning) {
        super.onSessionWarning(warning);
        synchronized (errorCodes) {
            // A warning code already waiting for the next row is skipped, so the 3500 reset runs
            // at most once until the list is next cleared.
            if (warning != null && !errorCodes.contains(warning.getCode())) {
                errorCodes.add(warning.getCode());

                if (warning.getCode() == 3500) {
                    resetResults();
                }
            }
        }
    }

    @Override
    public void close() {
        // Only stops the log thread and does not save anything. The file is written only by
        // onMeasurementStop.
        logHandler.getLooper().quitSafely();
        super.close();
    }

    @Override
    public void onVitalSign(VitalSign vitalSign) {
        latestResults.set(vitalSign);
        super.onVitalSign(vitalSign);
    }
}
