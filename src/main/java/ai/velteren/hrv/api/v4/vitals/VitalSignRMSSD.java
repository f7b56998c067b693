package ai.velteren.hrv.api.v4.vitals;

/**
 * RMSSD vital sign constructed from given value.
 */
public class VitalSignRMSSD extends VitalSignBase<Integer> {

  public VitalSignRMSSD(Integer value) {
    super(VitalSignTypes.RMSSD, value);
  }
}
