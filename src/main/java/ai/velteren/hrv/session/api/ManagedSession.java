package ai.velteren.hrv.session.api;

import ai.velteren.hrv.api.HealthMonitorSession;

/**
 * A session that the manager tracks through its listener.
 */
public interface ManagedSession extends HealthMonitorSession {
    void setManagedSessionListener(ManagerSessionListener managerSessionListener);
}
