/*
 * Fluent builder for a face session: each with-method returns the builder so calls chain, and
 * build turns the collected listeners and options into a HealthMonitorSession. The examples chain
 * listeners, then call build and wait for ACTIVE before start.
 */
package ai.velteren.hrv.api;

import ai.velteren.hrv.api.v4.SubjectDemographic;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.imagemanipulation.DeviceOrientation;
import ai.velteren.hrv.imagemanipulation.ImageRotation;

/**
 * Builds a face session, measured from the front camera.
 */
public interface FaceSessionBuilder {
    HealthMonitorSession build() throws HealthMonitorException;

    FaceSessionBuilder withAlertsListener(AlertsListener alertsListener);

    FaceSessionBuilder withDetectionAlwaysOn(boolean alwaysOn);

    FaceSessionBuilder withImageListener(ImageListener imageListener);

    FaceSessionBuilder withImageRotation(ImageRotation imageRotation);

    FaceSessionBuilder withDeviceOrientation(DeviceOrientation deviceOrientation);

    FaceSessionBuilder withStateListener(HealthMonitorSession.StateListener stateListener);

    /**
     * Unlike the other with-methods, this one declares HealthMonitorException.
     */
    FaceSessionBuilder withSubjectDemographic(SubjectDemographic subjectDemographic) throws HealthMonitorException;

    FaceSessionBuilder withVitalSignsListener(VitalSignsListener vitalSignsListener);
}
