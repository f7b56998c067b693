package ai.velteren.hrv.api.v4.vitals;

import ai.velteren.hrv.api.HealthMonitorStressLevel;

/**
 * Stress level vital sign constructed from given value.
 */
public class VitalSignStressLevel extends VitalSignBase<HealthMonitorStressLevel> {

  public VitalSignStressLevel(HealthMonitorStressLevel value) {
    super(VitalSignTypes.STRESS_LEVEL, value);
  }
}
