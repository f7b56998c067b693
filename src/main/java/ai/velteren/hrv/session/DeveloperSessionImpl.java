/*
 * Differs from ManagedLicensedSessionImpl only in its constructor. That constructor passes every
 * argument through unchanged and fixes withParameters to true, so all session behaviour comes from
 * the parent classes.
 */
package ai.velteren.hrv.session;

import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.camera.api.Camera;
import ai.velteren.hrv.imagemanipulation.DeviceRotationHelper;
import ai.velteren.hrv.imagemanipulation.api.ImageManipulator;
import ai.velteren.hrv.processor.api.Processor;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;
import ai.velteren.hrv.session.api.SessionPrerequisites;

/**
 * A licensed session whose frames carry their parameters (ImageDataWithParameters).
 */
class DeveloperSessionImpl extends ManagedLicensedSessionImpl {

    DeveloperSessionImpl(Processor processor, Camera camera, ImageManipulator manipulator,
                         DeviceRotationHelper rotationHelper, SessionMessageDispatcher dispatcher,
                         SessionPrerequisites prerequisites, boolean flashEnabled,
                         long timeoutSeconds, boolean stopOnError) throws HealthMonitorException {
        // The trailing true is the parent's withParameters; callers of this class cannot turn it
        // off.
        super(processor, camera, manipulator, rotationHelper, dispatcher, prerequisites, flashEnabled,
                timeoutSeconds, stopOnError, true);
    }
}
