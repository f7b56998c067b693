package ai.velteren.hrv.api.v4.vitals;

/**
 * The heart rate vital sign constructed from given heart rate and
 * the confidence object representing the current level of confidence in the estimation.
 */
public class VitalSignHeartRate extends VitalSignBase<Integer> {

  private final VitalSignConfidence confidence;

  /**
   * The heart rate vital sign constructed from given heart rate value, without a confidence object.
   *
   * @param bpm - The heart rate
   */
  public VitalSignHeartRate(Integer bpm) {
    // Confidence is null when this constructor is used, so getConfidence() callers must handle
    // null.
    this(bpm, null);
  }

  /**
   * The heart rate vital sign constructed from given heart rate value and
   * the confidence object representing the current level of confidence in the estimation.
   *
   * @param bpm        - The heart rate
   * @param confidence - The confidence object representing the current level of confidence in the estimation
   */
  public VitalSignHeartRate(Integer bpm, VitalSignConfidence confidence) {
    // The value is tagged with the HEART_RATE constant. Confidence may be null here too.
    super(VitalSignTypes.HEART_RATE, bpm);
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
