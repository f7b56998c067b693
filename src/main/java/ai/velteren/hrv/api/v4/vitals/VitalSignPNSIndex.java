package ai.velteren.hrv.api.v4.vitals;

/**
 * PNS index vital sign constructed from given value.
 */
public class VitalSignPNSIndex extends VitalSignBase<Double> {

  public VitalSignPNSIndex(Double value) {
    super(VitalSignTypes.PNS_INDEX, value);
  }
}
