package ai.velteren.hrv.api;

/**
 * The license key and product id that HealthMonitorManager checks with the license server.
 */
public class LicenseData {

    private final String licenseKey;
    private final String productId;

    public LicenseData(String licenseKey, String productId) {
        this.licenseKey = licenseKey;
        this.productId = productId;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getProductId() {
        return productId;
    }
}
