package ai.velteren.hrv.license;

import ai.velteren.hrv.api.LicenseData;
import ai.velteren.hrv.license.api.LicenseManager;

import android.content.Context;

public class LicenseManagerFactory {

    /**
     * The license server's address is a setting: this system property, when set, replaces the
     * default server.
     */
    public static final String SERVER_URL_PROPERTY = "ai.velteren.hrv.licenseServerUrl";

    public static LicenseManager createLicenseManager(LicenseData licenseData, Context context,
                                                      LicenseManager.LicenseManagerListener listener) {
        return new LicenseManagerImpl(licenseData, listener);
    }
}
