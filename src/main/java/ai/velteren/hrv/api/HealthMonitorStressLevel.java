package ai.velteren.hrv.api;

/**
 * Stress level, sent to Dart and the logs as its ordinal. The code gives no levels: these are
 * the plainest, lowest first.
 */
public enum HealthMonitorStressLevel {
    UNKNOWN,
    LOW,
    NORMAL,
    MILD,
    HIGH,
    VERY_HIGH
}
