package ai.velteren.hrv.api.v4.alerts;

/**
 * An alert from a session: its domain (3000 processor, 1000 camera, 6000 session) and its code.
 */
public abstract class AlertData {

    private final int domain;
    private final int code;

    protected AlertData(int domain, int code) {
        this.domain = domain;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getDomain() {
        return domain;
    }
}
