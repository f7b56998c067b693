package ai.velteren.hrv.internal;

import ai.velteren.hrv.session.api.ManagedSession;

/**
 * Tells the manager how a builder's build() ended.
 */
public interface SessionBuilderListener {
    void onSessionBuildFailure();

    void onSessionBuildSuccess(ManagedSession session);
}
