package ai.velteren.hrv.api.v4.vitals;

/**
 * SD1 vital sign constructed from given value.
 */
public class VitalSignSD1 extends VitalSignBase<Integer> {

  public VitalSignSD1(Integer value) {
    super(VitalSignTypes.SD1, value);
  }
}
