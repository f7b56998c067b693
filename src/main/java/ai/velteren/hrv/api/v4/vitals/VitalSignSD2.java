package ai.velteren.hrv.api.v4.vitals;

/**
 * SD2 vital sign constructed from given value.
 */
public class VitalSignSD2 extends VitalSignBase<Integer> {

  public VitalSignSD2(Integer value) {
    super(VitalSignTypes.SD2, value);
  }
}
