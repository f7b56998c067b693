package ai.velteren.hrv.api.v4.vitals;

/**
 * Wellness level vital sign constructed from given value.
 */
public class VitalSignWellnessLevel extends VitalSignBase<WellnessLevel> {

  public VitalSignWellnessLevel(WellnessLevel value) {
    super(VitalSignTypes.WELLNESS_LEVEL, value);
  }
}
