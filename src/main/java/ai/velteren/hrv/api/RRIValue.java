package ai.velteren.hrv.api;

/**
 * One beat-to-beat interval: its length in milliseconds, and when it ended, in seconds from the
 * start of the measurement.
 */
public class RRIValue {

    private final int interval;
    private final double timestamp;

    public RRIValue(int interval, double timestamp) {
        this.interval = interval;
        this.timestamp = timestamp;
    }

    public int getInterval() {
        return interval;
    }

    public double getTimestamp() {
        return timestamp;
    }
}
