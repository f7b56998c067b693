/*
 * Collects face-session settings and listeners, and build passes them to
 * SessionFactory.createFaceSession. It then attaches the state listeners to the new session and
 * reports the outcome to the SessionBuilderListener. HealthMonitorManager reserves a session slot
 * before handing out this builder; a failure report releases that slot, and a success report
 * registers the session with the manager. Image rotation and device orientation cannot both be
 * set. Options that are never set reach the factory as null, or as false for detection.
 */
package ai.velteren.hrv;

import ai.velteren.hrv.api.FaceSessionBuilder;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.v4.SubjectDemographic;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.imagemanipulation.DeviceOrientation;
import ai.velteren.hrv.imagemanipulation.ImageRotation;
import ai.velteren.hrv.internal.SessionBuilderListener;
import ai.velteren.hrv.session.SessionFactory;
import ai.velteren.hrv.session.api.ManagedLicensedSession;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class FaceSessionBuilderImpl implements FaceSessionBuilder {

    private final Context context;
    private final long timeoutSeconds;
    /**
     * May be null; every report to it is guarded.
     */
    private final SessionBuilderListener sessionBuilderListener;

    private ImageRotation imageRotation;
    private DeviceOrientation deviceOrientation;
    private boolean detectionAlwaysOn;
    private SubjectDemographic subjectDemographic;
    private VitalSignsListener vitalSignsListener;
    private ImageListener imageListener;
    private AlertsListener alertsListener;
    /**
     * Kept in call order and added to the session only after the session is created, since there
     * is nothing to attach them to before then.
     */
    private final List<HealthMonitorSession.StateListener> stateListeners;

    public FaceSessionBuilderImpl(
            Context context, long timeoutSeconds, SessionBuilderListener sessionBuilderListener) {
        this.context = context;
        this.stateListeners = new ArrayList<>();
        // Passed to the factory unchanged; no range check is made here.
        this.timeoutSeconds = timeoutSeconds;
        this.sessionBuilderListener = sessionBuilderListener;
    }

    @Override
    public HealthMonitorSession build() throws HealthMonitorException {
        HealthMonitorSession session;
        try {
            session = SessionFactory.createFaceSession(context,
                    this.detectionAlwaysOn,
                    this.timeoutSeconds,
                    this.deviceOrientation,
                    this.imageRotation,
                    this.vitalSignsListener,
                    this.imageListener,
                    this.alertsListener, this.subjectDemographic);
            for (HealthMonitorSession.StateListener stateListener :
                    this.stateListeners) {
                session.addStateListener(stateListener);
            }
            if (sessionBuilderListener != null) {
                // The cast requires the factory to return a ManagedLicensedSession. The manager
                // then sets its session listener and tracks the session until it reports
                // TERMINATED, which frees the slot.
                sessionBuilderListener.onSessionBuildSuccess((ManagedLicensedSession) session);
            }
        } catch (HealthMonitorException e) {
            // Reporting the failure before rethrowing frees the slot reserved for this builder, so
            // a later builder can be created.
            if (sessionBuilderListener != null) {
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
    public FaceSessionBuilder withAlertsListener(AlertsListener alertsListener) {
        this.alertsListener = alertsListener;
        return this;
    }

    @Override
    public FaceSessionBuilder withDetectionAlwaysOn(boolean alwaysOn) {
        this.detectionAlwaysOn = alwaysOn;
        return this;
    }

    @Override
    public FaceSessionBuilder withImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
        return this;
    }

    @Override
    public FaceSessionBuilder withImageRotation(ImageRotation imageRotation) {
        // Image rotation and device orientation are mutually exclusive. The builder is then
        // abandoned, so the slot reserved for it is released.
        if (this.deviceOrientation != null) {
            if (sessionBuilderListener != null) sessionBuilderListener.onSessionBuildFailure();
            throw new HealthMonitorException(7000, 7004);
        }
        this.imageRotation = imageRotation;
        return this;
    }

    @Override
    public FaceSessionBuilder withDeviceOrientation(DeviceOrientation deviceOrientation) {
        // Mirrors the check in withImageRotation: setting the same option twice is allowed, and
        // only having the other one already set throws. Example: withImageRotation(r) followed by
        // withDeviceOrientation(d) reports a failure and throws, leaving r in place. A null
        // earlier value does not count as set.
        if (this.imageRotation != null) {
            if (sessionBuilderListener != null) sessionBuilderListener.onSessionBuildFailure();
            throw new HealthMonitorException(7000, 7004);
        }
        this.deviceOrientation = deviceOrientation;
        return this;
    }

    @Override
    public FaceSessionBuilder withStateListener(HealthMonitorSession.StateListener stateListener) {
        this.stateListeners.add(stateListener);
        return this;
    }

    /**
     * Only stores the value; nothing here throws, despite the declared exception.
     */
    @Override
    public FaceSessionBuilder withSubjectDemographic(SubjectDemographic subjectDemographic)
        throws HealthMonitorException {
        this.subjectDemographic = subjectDemographic;
        return this;
    }

    @Override
    public FaceSessionBuilder withVitalSignsListener(VitalSignsListener vitalSignsListener) {
        this.vitalSignsListener = vitalSignsListener;
        return this;
    }
}
