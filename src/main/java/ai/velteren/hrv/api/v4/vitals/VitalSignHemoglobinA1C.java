package ai.velteren.hrv.api.v4.vitals;

/**
 * Hemoglobin A1C vital sign constructed from given value.
 */
public class VitalSignHemoglobinA1C extends VitalSignBase<Double> {

  /**
   * Constructs a hemoglobin A1C vital sign.
   *
   * @param value - the value of hemoglobin A1C
   */
  public VitalSignHemoglobinA1C(Double value) {
    // No confidence object; this sign carries only its value.
    super(VitalSignTypes.HEMOGLOBIN_A1C, value);
  }
}
