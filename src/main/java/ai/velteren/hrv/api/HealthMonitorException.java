package ai.velteren.hrv.api;

/**
 * An SDK error: a domain (such as 1000 for the camera or 7000 for the SDK itself) and a code
 * within it. Unchecked, so the API methods that throw it need not declare it.
 */
public class HealthMonitorException extends RuntimeException {

    private final int domain;
    private final int errorCode;

    public HealthMonitorException(int domain, int errorCode) {
        this(domain, errorCode, "Error " + domain + "/" + errorCode);
    }

    public HealthMonitorException(int domain, int errorCode, String message) {
        super(message);
        this.domain = domain;
        this.errorCode = errorCode;
    }

    public int getDomain() {
        return domain;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
