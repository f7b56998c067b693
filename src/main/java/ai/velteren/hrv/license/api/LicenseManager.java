package ai.velteren.hrv.license.api;

import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;
import ai.velteren.hrv.api.HealthMonitorLicenseInfoOfflineMeasurements;

/**
 * Exposes license state, activation id and entitlement details. getLicenseStatus returns an int
 * code whose values are set by the implementing class.
 */
public interface LicenseManager {
    int getLicenseStatus();

    void updateLicense();

    /**
     * Gets the activation license Id
     *
     * @return activation id
     */
    String getActivationId();

    /**
     * Get offline measurements information
     * @return HealthMonitorLicenseInfoOfflineMeasurements object
     */
    HealthMonitorLicenseInfoOfflineMeasurements getMeasurementsInfo();

    /**
     * Get vital signs enablement information
     * @return HealthMonitorEnabledVitalSigns object, can represent multiple vital signs
     */
    HealthMonitorEnabledVitalSigns getEnabledVitalSignsInfo();

    void initLicense();

    interface LicenseManagerListener {
        /**
         * Receives isOnline as reported by the implementation at each status update.
         */
        void onStatusUpdate(boolean isOnline);
    }
}
