package ai.velteren.hrv.api.v4.vitals;

import ai.velteren.hrv.api.RRIValue;

import java.util.List;

/**
 * The RRI vital sign constructed from the given RRI list and
 * the confidence object representing the current level of confidence in the estimation.
 */
public class VitalSignRRI extends VitalSignBase<List<RRIValue>> {

  private final VitalSignConfidence confidence;

  /**
   * Constructs an RRI vital sign.
   *
   * @param rris       - The RRI list
   * @param confidence - The confidence object representing the current level of confidence in the estimation
   */
  public VitalSignRRI(List<RRIValue> rris, VitalSignConfidence confidence) {
    // Holds the whole RRI list as one value. A single confidence covers the list, not each entry.
    super(VitalSignTypes.RRI, rris);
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
