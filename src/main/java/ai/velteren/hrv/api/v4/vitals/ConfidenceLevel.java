package ai.velteren.hrv.api.v4.vitals;

/**
 * The level of the confidence of the vital sign estimation.
 */
public enum ConfidenceLevel {
  /**
   * The confidence level of the estimation is unknown.
   */
  UNKNOWN,
  /**
   * Low confidence in the estimation.
   */
  LOW,
  /**
   * Medium confidence in the estimation.
   */
  MEDIUM,
  /**
   * High confidence in the estimation.
   */
  HIGH
}
