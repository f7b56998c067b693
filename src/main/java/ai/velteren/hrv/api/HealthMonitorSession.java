/*
 * The session interface, with its states, a state listener, and start, stop and terminate. The
 * examples wait for ACTIVE before start and treat a return to ACTIVE after final results as the
 * end of a measurement.
 */
package ai.velteren.hrv.api;

/**
 * One measurement session, built by a session builder of HealthMonitorManager.
 */
public interface HealthMonitorSession {

    enum SessionState {
        INIT,
        ACTIVE,
        STARTING,
        MEASURING,
        STOPPING,
        TERMINATING,
        TERMINATED
    }

    interface StateListener {
        void onStateChange(HealthMonitorSession session, SessionState state);
    }

    /**
     * Both declared exceptions are unchecked.
     */
    void start() throws IllegalStateException, HealthMonitorException;

    void stop() throws IllegalStateException;

    void terminate();

    SessionState getState();

    void addStateListener(StateListener stateListener);

    void removeStateListener(StateListener stateListener);
}
