/*
 * Adds nothing to ManagedSessionImpl except the ManagedLicensedSession marker interface, which is
 * empty, so the manager can only tell these sessions apart by their type. The constructor forwards
 * every argument unchanged, withParameters included.
 */
package ai.velteren.hrv.session;

import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.camera.api.Camera;
import ai.velteren.hrv.imagemanipulation.DeviceRotationHelper;
import ai.velteren.hrv.imagemanipulation.api.ImageManipulator;
import ai.velteren.hrv.processor.api.Processor;
import ai.velteren.hrv.session.api.ManagedLicensedSession;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;
import ai.velteren.hrv.session.api.SessionPrerequisites;

/**
 * The session a user measurement runs in: the manager checks its license again when it starts
 * measuring.
 */
class ManagedLicensedSessionImpl extends ManagedSessionImpl implements ManagedLicensedSession {

    ManagedLicensedSessionImpl(Processor processor, Camera camera, ImageManipulator manipulator,
                               DeviceRotationHelper rotationHelper, SessionMessageDispatcher dispatcher,
                               SessionPrerequisites prerequisites, boolean flashEnabled,
                               long timeoutSeconds, boolean stopOnError, boolean withParameters)
            throws HealthMonitorException {
        // withParameters stays the caller's choice here; DeveloperSessionImpl passes true, while
        // other callers can pass false.
        super(processor, camera, manipulator, rotationHelper, dispatcher, prerequisites, flashEnabled,
                timeoutSeconds, stopOnError, withParameters);
    }
}
