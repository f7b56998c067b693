/*
 * Only holds the values: each field is set once in the constructor and returned by a plain getter.
 * Nothing here checks or defaults them, so the rules in the constructor's docs about a processing
 * time of 0 or less and a negative battery level are left to whoever reads the getters.
 */
package ai.velteren.hrv.session;

import ai.velteren.hrv.driver.vitalsigns.SdkDriverOperationMode;

/**
 * How sessions run, as the native core resolves it (NativeAdapter.resolveSessionConfigurations).
 */
public class SessionConfigurations {

    private final boolean developerSession;
    private final boolean logResults;
    private final long processingTime;
    private final boolean stopSessionOnError;
    private final int minimumBatteryLevel;
    private final String recordingSubject;
    /**
     * This is a bit mask of measuring, logging and recording; it is stored as given, and null is
     * not rejected.
     */
    private final SdkDriverOperationMode operationMode;

    /**
     * @param processingTime seconds; 0 or less leaves the caller's processing time in force
     * @param minimumBatteryLevel percent; below 0 means the default
     */
    public SessionConfigurations(boolean developerSession, boolean logResults, long processingTime,
                                 boolean stopSessionOnError, int minimumBatteryLevel,
                                 String recordingSubject, SdkDriverOperationMode operationMode) {
        this.developerSession = developerSession;
        this.logResults = logResults;
        this.processingTime = processingTime;
        this.stopSessionOnError = stopSessionOnError;
        this.minimumBatteryLevel = minimumBatteryLevel;
        this.recordingSubject = recordingSubject;
        this.operationMode = operationMode;
    }

    public boolean isDeveloperSession() {
        return developerSession;
    }

    public boolean isLogResults() {
        return logResults;
    }

    /**
     * The value is raw: -1 here means a session the caller created with 20 seconds still runs for
     * 20 seconds.
     */
    public long getProcessingTime() {
        return processingTime;
    }

    public boolean isStopSessionOnError() {
        return stopSessionOnError;
    }

    /**
     * The value is raw percent with no clamping; any negative value, such as -1, means the
     * default.
     */
    public int getMinimumBatteryLevel() {
        return minimumBatteryLevel;
    }

    public String getRecordingSubject() {
        return recordingSubject;
    }

    public SdkDriverOperationMode getOperationMode() {
        return operationMode;
    }
}
