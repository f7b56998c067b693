package ai.velteren.hrv.api.v4.vitals;

import ai.velteren.hrv.api.BloodPressureValue;

/**
 * Blood pressure vital sign constructed from given value.
 */
public class VitalSignBloodPressure extends VitalSignBase<BloodPressureValue> {

  public VitalSignBloodPressure(BloodPressureValue value) {
    super(VitalSignTypes.BLOOD_PRESSURE, value);
  }
}
