/*
 * Callbacks for a session's warnings and errors, each carrying a domain and a code.
 */
package ai.velteren.hrv.api.v4.listeners;

import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;

public interface AlertsListener {
    void onWarning(WarningData warningData);

    void onError(ErrorData errorData);
}
