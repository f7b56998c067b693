/*
 * Wraps one int bit mask, and each isXEnabled method tests its VitalSignTypes constant against it
 * through isEnabled. The mask is fixed at construction, so every answer stays the same for the
 * object's life.
 */
package ai.velteren.hrv.api;

import ai.velteren.hrv.api.v4.vitals.VitalSignTypes;

/**
 * The vital signs the license enables, as a mask of VitalSignTypes bits: 0 enables none.
 */
public class HealthMonitorEnabledVitalSigns {

    private final int enabledMask;

    public HealthMonitorEnabledVitalSigns(int enabledMask) {
        this.enabledMask = enabledMask;
    }

    /**
     * True when the constant and the mask share any bit: with a mask of 5 and a constant of 4 the
     * result is true, and with a constant of 2 it is false. For a constant with several bits, one
     * shared bit is enough.
     */
    private boolean isEnabled(int vitalSignType) {
        return (enabledMask & vitalSignType) != 0;
    }

    public boolean isHeartRateEnabled() { return isEnabled(VitalSignTypes.HEART_RATE); }

    public boolean isBreathingRateEnabled() { return isEnabled(VitalSignTypes.BREATHING_RATE); }

    public boolean isOxygenSaturationEnabled() { return isEnabled(VitalSignTypes.OXYGEN_SATURATION); }

    public boolean isRRIntervalEnabled() { return isEnabled(VitalSignTypes.RRI); }

    public boolean isSdnnEnabled() { return isEnabled(VitalSignTypes.SDNN); }

    public boolean isStressIndexEnabled() { return isEnabled(VitalSignTypes.STRESS_INDEX); }

    public boolean isStressLevelEnabled() { return isEnabled(VitalSignTypes.STRESS_LEVEL); }

    public boolean isBloodPressureEnabled() { return isEnabled(VitalSignTypes.BLOOD_PRESSURE); }

    public boolean isMeanRRIEnabled() { return isEnabled(VitalSignTypes.MEAN_RRI); }

    public boolean isSD1Enabled() { return isEnabled(VitalSignTypes.SD1); }

    public boolean isSD2Enabled() { return isEnabled(VitalSignTypes.SD2); }

    public boolean isRMSSDEnabled() { return isEnabled(VitalSignTypes.RMSSD); }

    public boolean isPRQEnabled() { return isEnabled(VitalSignTypes.PRQ); }

    public boolean isPNSZoneEnabled() { return isEnabled(VitalSignTypes.PNS_ZONE); }

    public boolean isSNSZoneEnabled() { return isEnabled(VitalSignTypes.SNS_ZONE); }

    public boolean isWellnessIndexEnabled() { return isEnabled(VitalSignTypes.WELLNESS_INDEX); }

    public boolean isWellnessLevelEnabled() { return isEnabled(VitalSignTypes.WELLNESS_LEVEL); }

    public boolean isPNSIndexEnabled() { return isEnabled(VitalSignTypes.PNS_INDEX); }

    public boolean isSNSIndexEnabled() { return isEnabled(VitalSignTypes.SNS_INDEX); }

    public boolean isLFHFEnabled() { return isEnabled(VitalSignTypes.LFHF); }

    public boolean isHemoglobinEnabled() { return isEnabled(VitalSignTypes.HEMOGLOBIN); }

    public boolean isHemoglobinA1CEnabled() { return isEnabled(VitalSignTypes.HEMOGLOBIN_A1C); }
}
