/*
 * Immutable holder for three long values, an end time in seconds, a total measurement count and a
 * remaining count, stored as given without checks. The constructor's argument order matches the
 * getter order.
 */
package ai.velteren.hrv.api;

/**
 * Offline measurements the license allows: until when, how many, and how many are left.
 */
public class HealthMonitorLicenseInfoOfflineMeasurements {

    private final long measurementEndTimestampInSeconds;
    private final long offlineMeasurements;
    private final long remainingMeasurements;

    public HealthMonitorLicenseInfoOfflineMeasurements(long measurementEndTimestampInSeconds,
                                                       long offlineMeasurements,
                                                       long remainingMeasurements) {
        this.measurementEndTimestampInSeconds = measurementEndTimestampInSeconds;
        this.offlineMeasurements = offlineMeasurements;
        this.remainingMeasurements = remainingMeasurements;
    }

    public long getMeasurementEndTimestampInSeconds() {
        return measurementEndTimestampInSeconds;
    }

    public long getOfflineMeasurements() {
        return offlineMeasurements;
    }

    public long getRemainingMeasurements() {
        return remainingMeasurements;
    }
}
