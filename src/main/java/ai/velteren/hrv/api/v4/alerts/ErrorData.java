/*
 * An alert that reports an error; it adds nothing to AlertData beyond its type.
 */
package ai.velteren.hrv.api.v4.alerts;

public class ErrorData extends AlertData {

    public ErrorData(int domain, int code) {
        super(domain, code);
    }
}
