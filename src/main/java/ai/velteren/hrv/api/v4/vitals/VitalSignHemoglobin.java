package ai.velteren.hrv.api.v4.vitals;

/**
 * Hemoglobin vital sign constructed from given value.
 */
public class VitalSignHemoglobin extends VitalSignBase<Double> {

  /**
   * Constructs a hemoglobin vital sign.
   *
   * @param value - the value of hemoglobin
   */
  public VitalSignHemoglobin(Double value) {
    // No confidence object; this sign carries only its value.
    super(VitalSignTypes.HEMOGLOBIN, value);
  }
}
