package ai.velteren.hrv.api.v4.vitals;

/**
 * SNS index vital sign constructed from given value.
 */
public class VitalSignSNSIndex extends VitalSignBase<Double> {

  public VitalSignSNSIndex(Double value) {
    super(VitalSignTypes.SNS_INDEX, value);
  }
}
