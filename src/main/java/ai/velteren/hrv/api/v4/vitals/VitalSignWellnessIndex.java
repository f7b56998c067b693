package ai.velteren.hrv.api.v4.vitals;

/**
 * Wellness index vital sign constructed from given value.
 */
public class VitalSignWellnessIndex extends VitalSignBase<Integer> {

  public VitalSignWellnessIndex(Integer value) {
    super(VitalSignTypes.WELLNESS_INDEX, value);
  }
}
