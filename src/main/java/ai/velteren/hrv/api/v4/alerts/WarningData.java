/*
 * An alert that reports a warning; it adds nothing to AlertData beyond its type.
 */
package ai.velteren.hrv.api.v4.alerts;

public class WarningData extends AlertData {

    public WarningData(int domain, int code) {
        super(domain, code);
    }
}
