/*
 * Receives a managed session together with a SessionState it moved to.
 */
package ai.velteren.hrv.session.api;

import ai.velteren.hrv.api.HealthMonitorSession.SessionState;

public interface ManagerSessionListener {
    void onStateChange(ManagedSession session, SessionState state);
}
