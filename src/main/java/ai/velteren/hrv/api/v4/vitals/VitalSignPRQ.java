package ai.velteren.hrv.api.v4.vitals;

/**
 * The PRQ vital sign constructed from given prq value and
 * the confidence object representing the current level of confidence in the estimation.
 */
public class VitalSignPRQ extends VitalSignBase<Double> {

  private final VitalSignConfidence confidence;

  /**
   * Constructs a PRQ vital sign.
   *
   * @param prq        - The PRQ value
   * @param confidence - The confidence object representing the current level of confidence in the estimation
   */
  public VitalSignPRQ(Double prq, VitalSignConfidence confidence) {
    // This is the only constructor. A caller wanting no confidence must pass null explicitly, and
    // getConfidence() then returns null.
    super(VitalSignTypes.PRQ, prq);
    this.confidence = confidence;
  }

  /**
   * Gets the confidence object representing the current level of confidence in the estimation.
   *
   * @return The confidence object representing the current level of confidence in the estimation
   */
  public VitalSignConfidence getConfidence() {
    return confidence;
  }
}
