package ai.velteren.hrv.api.v4.vitals;

/**
 * LF/HF vital sign constructed from given value.
 */
public class VitalSignLFHF extends VitalSignBase<Double> {

  public VitalSignLFHF(Double value) {
    super(VitalSignTypes.LFHF, value);
  }
}
