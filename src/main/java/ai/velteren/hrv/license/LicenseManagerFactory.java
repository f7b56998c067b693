package ai.velteren.hrv.license;

import ai.velteren.hrv.api.LicenseData;
import ai.velteren.hrv.license.api.LicenseManager;

import android.content.Context;

public class LicenseManagerFactory {

    public static LicenseManager createLicenseManager(LicenseData licenseData, Context context,
                                                      LicenseManager.LicenseManagerListener listener) {
        return new LicenseManagerImpl(licenseData, listener);
    }
}
