/*
 * Checks the license off the calling thread. Both initLicense and updateLicense start a new thread
 * that runs check. check posts the license key and product id to the server at the address in the
 * system property, or the default, and reads the answer. It then stores the status, activation id,
 * enabled vital signs and measurement info in volatile fields that the getters read. check is
 * synchronized, so overlapping checks run one after another on the same fields. Each check ends
 * with one onStatusUpdate call, made on its background thread after the fields are set.
 */
package ai.velteren.hrv.license;

import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;
import ai.velteren.hrv.api.HealthMonitorLicenseInfoOfflineMeasurements;
import ai.velteren.hrv.api.LicenseData;
import ai.velteren.hrv.license.api.LicenseManager;
import ai.velteren.hrv.license.rest_server.PostResult;
import ai.velteren.hrv.license.rest_server.WebRestServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the license with the license server, off the calling thread, and reports each answer
 * through onStatusUpdate.
 *
 * <p>The exchange: a POST of {"licenseKey": ..., "productId": ...}. A 200 answer with
 * {"status": 0, "activationId": ..., "enabledVitalSigns": mask of VitalSignTypes,
 * "measurementEndTimestamp": seconds, "offlineMeasurements": n, "remainingMeasurements": n} is a
 * valid license. Any other answer refuses it, and its "status" (without one, the HTTP status) is
 * the license status; -1 when no answer came.</p>
 */
class LicenseManagerImpl implements LicenseManager {

    private static final String DEFAULT_SERVER_URL = "https://license.velteren.ai/v1/license";
    private static final int TIMEOUT_MS = 10000;
    /**
     * This is the status before the first answer arrives and whenever the exchange throws.
     */
    private static final int NO_ANSWER = -1;
    /**
     * This is mask 0, so nothing is enabled until a valid answer arrives; every refusal reuses
     * this one object.
     */
    private static final HealthMonitorEnabledVitalSigns NOTHING_ENABLED = new HealthMonitorEnabledVitalSigns(0);

    private final LicenseData licenseData;
    private final LicenseManagerListener listener;

    private volatile int licenseStatus = NO_ANSWER;
    private volatile String activationId;
    private volatile HealthMonitorEnabledVitalSigns enabledVitalSigns = NOTHING_ENABLED;
    private volatile HealthMonitorLicenseInfoOfflineMeasurements measurementsInfo;

    LicenseManagerImpl(LicenseData licenseData, LicenseManagerListener listener) {
        this.licenseData = licenseData;
        this.listener = listener;
    }

    private void checkInBackground() {
        new Thread(this::check, "LicenseCheckThread").start();
    }

    private synchronized void check() {
        boolean valid = false;
        try {
            JSONObject request = new JSONObject();
            request.put("licenseKey", licenseData.getLicenseKey());
            request.put("productId", licenseData.getProductId());
            PostResult result = WebRestServer.sendPostMessage(
                    System.getProperty(LicenseManagerFactory.SERVER_URL_PROPERTY, DEFAULT_SERVER_URL), false, request.toString(), TIMEOUT_MS);
            JSONObject answer;
            // A null body or text that is not JSON becomes an empty object, so the HTTP status is
            // used as the license status: a 200 whose body is not JSON stores 200, which is not 0,
            // so the license is refused.
            try {
                answer = new JSONObject(result.outMsg);
            } catch (JSONException | NullPointerException e) {
                answer = new JSONObject();
            }
            // The body's status takes precedence over the HTTP one: a 403 answer carrying
            // {"status": 5} stores 5.
            licenseStatus = answer.optInt("status", result.status);
            // Both conditions must hold: a 200 with status 3 refuses the license, and so does
            // status 0 under any HTTP status other than 200.
            valid = result.status == 200 && licenseStatus == 0;
            if (valid) {
                activationId = answer.optString("activationId");
                // Missing keys read as 0 through optInt and optLong, so a valid answer without a
                // mask still enables nothing.
                enabledVitalSigns = new HealthMonitorEnabledVitalSigns(answer.optInt("enabledVitalSigns"));
                measurementsInfo = new HealthMonitorLicenseInfoOfflineMeasurements(
                        answer.optLong("measurementEndTimestamp"), answer.optLong("offlineMeasurements"),
                        answer.optLong("remainingMeasurements"));
            }
        } catch (Exception e) {
            // Any exception, including one from the POST or from building the request, counts as
            // no answer.
            licenseStatus = NO_ANSWER;
        }
        // Clearing on every refusal stops a refused check from keeping the values of an earlier
        // valid one.
        if (!valid) {
            activationId = null;
            enabledVitalSigns = NOTHING_ENABLED;
            measurementsInfo = null;
        }
        // This call runs on the check thread, not the caller's, so listeners get it
        // asynchronously.
        listener.onStatusUpdate(valid);
    }

    @Override
    public int getLicenseStatus() {
        return licenseStatus;
    }

    @Override
    public void updateLicense() {
        checkInBackground();
    }

    @Override
    public String getActivationId() {
        return activationId;
    }

    @Override
    public HealthMonitorLicenseInfoOfflineMeasurements getMeasurementsInfo() {
        return measurementsInfo;
    }

    @Override
    public HealthMonitorEnabledVitalSigns getEnabledVitalSignsInfo() {
        return enabledVitalSigns;
    }

    @Override
    public void initLicense() {
        checkInBackground();
    }
}
