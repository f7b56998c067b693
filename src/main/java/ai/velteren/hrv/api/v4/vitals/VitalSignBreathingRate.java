package ai.velteren.hrv.api.v4.vitals;

/**
 * The breathing rate vital sign constructed from the given breathing rate value and
 * the confidence object representing the current level of confidence in the estimation.
 */
public class VitalSignBreathingRate extends VitalSignBase<Integer> {

  private final VitalSignConfidence confidence;

  /**
   * The breathing rate vital sign constructed from the given breathing rate value, without a confidence object.
   *
   * @param br - The breathing rate
   */
  public VitalSignBreathingRate(Integer br) {
    // Confidence is null when this constructor is used, so getConfidence() callers must handle
    // null.
    this(br, null);
  }

  /**
   * The breathing rate vital sign constructed from the given breathing rate value and
   * the confidence object representing the current level of confidence in the estimation.
   *
   * @param br         - The breathing rate
   * @param confidence - The confidence object representing the current level of confidence in the estimation
   */
  public VitalSignBreathingRate(Integer br, VitalSignConfidence confidence) {
    // The value is tagged with the BREATHING_RATE constant. Confidence may be null here too.
    super(VitalSignTypes.BREATHING_RATE, br);
    this.confidence = confidence;
  }

  /**
   * Gets the confidence object representing the current level of confidence in the estimation.
   *
   * @return The confidence object representing the current level of confidence in the estimation
   */
  public VitalSignConfidence getConfidence() {
    // Returns null if built without a confidence object.
    return confidence;
  }
}
