/*
 * Immutable pair of systolic and diastolic values, stored as given without any range check.
 */
package ai.velteren.hrv.api;

/**
 * Blood pressure in mmHg.
 */
public class BloodPressureValue {

    private final int systolic;
    private final int diastolic;

    public BloodPressureValue(int systolic, int diastolic) {
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }
}
