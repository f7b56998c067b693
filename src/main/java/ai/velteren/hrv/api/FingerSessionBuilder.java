/*
 * Fluent builder for a finger session that chains like the face builder but offers no demographic,
 * rotation or orientation options.
 */
package ai.velteren.hrv.api;

import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;

/**
 * Builds a finger session, measured from the back camera with its flash.
 */
public interface FingerSessionBuilder {
    HealthMonitorSession build() throws HealthMonitorException;

    FingerSessionBuilder withAlertsListener(AlertsListener alertsListener);

    FingerSessionBuilder withVitalSignsListener(VitalSignsListener vitalSignsListener);

    FingerSessionBuilder withDetectionAlwaysOn(boolean alwaysOn);

    FingerSessionBuilder withImageListener(ImageListener imageListener);

    /**
     * Named withSessionStateListener here, unlike withStateListener on the face builder.
     */
    FingerSessionBuilder withSessionStateListener(HealthMonitorSession.StateListener stateListener);
}
