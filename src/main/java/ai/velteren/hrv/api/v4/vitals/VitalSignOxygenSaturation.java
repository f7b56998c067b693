package ai.velteren.hrv.api.v4.vitals;

/**
 * Oxygen saturation vital sign constructed from given value.
 */
public class VitalSignOxygenSaturation extends VitalSignBase<Integer> {

  public VitalSignOxygenSaturation(Integer value) {
    super(VitalSignTypes.OXYGEN_SATURATION, value);
  }
}
