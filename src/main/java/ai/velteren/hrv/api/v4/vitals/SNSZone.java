package ai.velteren.hrv.api.v4.vitals;

/**
 * Sent to Dart and the logs as its ordinal, lowest first.
 */
public enum SNSZone {
  LOW,
  NORMAL,
  HIGH
}
