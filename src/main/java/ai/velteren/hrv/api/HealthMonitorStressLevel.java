package ai.velteren.hrv.api;

/**
 * Stress level, sent to Dart and the logs as its ordinal, lowest first.
 */
public enum HealthMonitorStressLevel {
    UNKNOWN,
    LOW,
    NORMAL,
    MILD,
    HIGH,
    VERY_HIGH
}
