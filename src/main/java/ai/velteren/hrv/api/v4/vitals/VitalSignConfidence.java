package ai.velteren.hrv.api.v4.vitals;

/**
 * The confidence object representing the current level of confidence in the vital sign estimation.
 */
public class VitalSignConfidence {
  private final ConfidenceLevel level;

  /**
   * Constructs a confidence object from given confidence level.
   *
   * @param level - the level of confidence in the estimation
   */
  public VitalSignConfidence(ConfidenceLevel level) {
    // Stored as given. Null is not replaced by ConfidenceLevel.UNKNOWN, which exists to express an
    // unknown level.
    this.level = level;
  }

  /**
   * Gets the level of confidence in the estimation.
   *
   * @return The level of confidence in the estimation.
   */
  public ConfidenceLevel getLevel() {
    return level;
  }
}
