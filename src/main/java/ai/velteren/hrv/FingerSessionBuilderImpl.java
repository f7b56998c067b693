/*
 * Collects finger-session settings and listeners, and build passes them to
 * SessionFactory.createFingerSession. It then attaches the state listeners and reports success or
 * failure to the SessionBuilderListener supplied by HealthMonitorManager. A failure report
 * releases the session slot the manager reserved when it created this builder, and a success
 * report registers the session for tracking. There are no orientation, rotation or demographic
 * options, so no setter can fail before build.
 */
package ai.velteren.hrv;

import ai.velteren.hrv.api.FingerSessionBuilder;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.internal.SessionBuilderListener;
import ai.velteren.hrv.session.SessionFactory;
import ai.velteren.hrv.session.api.ManagedLicensedSession;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class FingerSessionBuilderImpl implements FingerSessionBuilder {

    private final Context  context;
    private final long timeoutSeconds;
    private final SessionBuilderListener sessionBuilderListener;

    private boolean detectionAlwaysOn;
    private VitalSignsListener vitalSignsListener;
    private ImageListener imageListener;
    private AlertsListener alertsListener;
    /**
     * Added to the session in call order once the session exists; duplicates are kept in the list.
     */
    private final List<HealthMonitorSession.StateListener> stateListeners;

    public FingerSessionBuilderImpl(Context context,
                                    long timeoutSeconds,
                                    SessionBuilderListener sessionBuilderListener) {
        this.context = context;
        this.stateListeners = new ArrayList<>();
        this.timeoutSeconds = timeoutSeconds;
        this.sessionBuilderListener =  sessionBuilderListener;
    }

    @Override
    public HealthMonitorSession build() throws HealthMonitorException {
        HealthMonitorSession session;
        try {
            session = SessionFactory.createFingerSession(
                    this.context,
                    this.detectionAlwaysOn,
                    this.timeoutSeconds,
                    this.vitalSignsListener,
                    this.imageListener,
                    this.alertsListener);
            // State listeners are attached only after creation succeeds; if the factory throws,
            // none are added.
            for (HealthMonitorSession.StateListener stateListener : this.stateListeners) {
                session.addStateListener(stateListener);
            }

            if (sessionBuilderListener != null) {
                // Requires the created session to be a ManagedLicensedSession; the manager then
                // watches for its TERMINATED state to free the slot.
                sessionBuilderListener.onSessionBuildSuccess((ManagedLicensedSession) session);
            }
        } catch (HealthMonitorException e) {
            if (sessionBuilderListener != null) {
                // Reporting before rethrowing releases the reserved slot, so another builder can
                // be created.
                sessionBuilderListener.onSessionBuildFailure();
            }

            throw e;
        }

        return session;
    }

    /**
     * Set the alerts listener
     * @param alertsListener - alerts listener
     * @return A builder
     */

    @Override
    public FingerSessionBuilder withAlertsListener(AlertsListener alertsListener) {
        this.alertsListener = alertsListener;
        return this;
    }

    @Override
    public FingerSessionBuilder withVitalSignsListener(VitalSignsListener vitalSignsListener) {
        this.vitalSignsListener = vitalSignsListener;
        return this;
    }

    @Override
    public FingerSessionBuilder withDetectionAlwaysOn(boolean alwaysOn) {
        // Defaults to false when never called.
        this.detectionAlwaysOn = alwaysOn;
        return this;
    }

    @Override
    public FingerSessionBuilder withImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
        return this;
    }

    @Override
    public FingerSessionBuilder withSessionStateListener(HealthMonitorSession.StateListener stateListener) {
        this.stateListeners.add(stateListener);
        return this;
    }
}
