package ai.velteren.hrv.api.v4.vitals;

/**
 * The mean rri vital sign constructed from the given mean rri value and
 * the confidence object representing the current level of confidence in the estimation.
 */
public class VitalSignMeanRRI extends VitalSignBase<Integer> {

  private final VitalSignConfidence confidence;

  /**
   * The mean rri vital sign constructed from the given mean rri value, without a confidence object.
   *
   * @param meanRri - The mean rri value
   */
  public VitalSignMeanRRI(Integer meanRri) {
    // Confidence is null when this constructor is used, so getConfidence() callers must handle
    // null.
    this(meanRri, null);
  }

  /**
   * The mean rri vital sign constructed from the given mean rri value and
   * the confidence object representing the current level of confidence in the estimation.
   *
   * @param meanRri    - The mean rri value
   * @param confidence - The confidence object representing the current level of confidence in the estimation
   */
  public VitalSignMeanRRI(Integer meanRri, VitalSignConfidence confidence) {
    // The value is tagged with the MEAN_RRI constant. Confidence may be null here too.
    super(VitalSignTypes.MEAN_RRI, meanRri);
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
