package ai.velteren.hrv.api.v4.vitals;

/**
 * Stress index vital sign constructed from given value.
 */
public class VitalSignStressIndex extends VitalSignBase<Integer> {

  public VitalSignStressIndex(Integer value) {
    super(VitalSignTypes.STRESS_INDEX, value);
  }
}
