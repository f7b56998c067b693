package ai.velteren.hrv.api.v4.vitals;

/**
 * The SDNN vital sign constructed from the given SDNN value and
 * the confidence object representing the current level of confidence in the estimation.
 */
public class VitalSignSDNN extends VitalSignBase<Integer> {

  private final VitalSignConfidence confidence;

  /**
   * Constructs a SDNN vital sign.
   *
   * @param sdnn       - The SDNN value
   * @param confidence - The confidence object representing the current level of confidence in the estimation
   */
  public VitalSignSDNN(Integer sdnn, VitalSignConfidence confidence) {
    // This is the only constructor. A caller wanting no confidence must pass null explicitly, and
    // getConfidence() then returns null.
    super(VitalSignTypes.SDNN, sdnn);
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
