/*
 * Builds sessions for face or finger measurement. Each public method reads the session
 * configuration, creates the camera and a rotation helper suited to the body part, then
 * createSession builds the message dispatcher, optionally wrapped in logging decorators, a
 * processor for the matching algorithm, and either a developer or a licensed session. Face
 * sessions use the front camera and RPPG without flash; finger sessions use the back camera and
 * PPG with flash. The timeout comes from resolveTimeout, which prefers the configured processing
 * time over the caller's value and range-checks only the latter. Because the session constructor
 * opens the camera, a returned session is already starting up.
 */
package ai.velteren.hrv.session;

import ai.velteren.hrv.NativeAdapter;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.v4.SubjectDemographic;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.camera.AlgoType;
import ai.velteren.hrv.camera.CameraConfig;
import ai.velteren.hrv.camera.CameraFactory;
import ai.velteren.hrv.camera.CameraLocation;
import ai.velteren.hrv.camera.api.Camera;
import ai.velteren.hrv.dispatcher.MessageDispatcherFactory;
import ai.velteren.hrv.dispatcher.logger.MeasurementsLoggerDecorator;
import ai.velteren.hrv.dispatcher.logger.MeasurementsLoggerPpg;
import ai.velteren.hrv.dispatcher.logger.MeasurementsLoggerRppg;
import ai.velteren.hrv.dispatcher.logger.RRILoggerDecorator;
import ai.velteren.hrv.dispatcher.logger.RRILoggerImpl;
import ai.velteren.hrv.imagemanipulation.DeviceOrientation;
import ai.velteren.hrv.imagemanipulation.DeviceRotationAccelerometer;
import ai.velteren.hrv.imagemanipulation.DeviceRotationHelper;
import ai.velteren.hrv.imagemanipulation.ImageManipulatorFactory;
import ai.velteren.hrv.imagemanipulation.ImageRotation;
import ai.velteren.hrv.imagemanipulation.ImageRotationConstant;
import ai.velteren.hrv.imagemanipulation.api.ImageManipulator;
import ai.velteren.hrv.processor.ProcessorFactory;
import ai.velteren.hrv.processor.api.Processor;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;
import ai.velteren.hrv.session.api.SessionPrerequisites;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SessionFactory {

    /**
     * The dispatcher is built and possibly wrapped before any session exists, and the camera's
     * configuration is read to build the processor; useFlashLight is passed on to the session.
     */
    private static HealthMonitorSession createSession(Context context, ImageListener imageListener,
                                                      VitalSignsListener vitalSignsListener,
                                                      AlertsListener alertsListener, Camera camera,
                                                      ImageManipulator manipulator,
                                                      DeviceRotationHelper deviceRotationHelper,
                                                      AlgoType algoType, boolean detectionAlwaysOn,
                                                      long timeoutSeconds, boolean useFlashLight,
                                                      SessionConfigurations sessionConfigs,
                                                      SubjectDemographic subjectDemographic) {
        SessionMessageDispatcher dispatcher = MessageDispatcherFactory.create(vitalSignsListener,
                imageListener, alertsListener, sessionConfigs.isDeveloperSession());
        // With logging on, the dispatcher is wrapped twice: a measurements logger of the
        // algorithm's kind around the original dispatcher, then an RRI logger around that.
        if (sessionConfigs.isLogResults()) {
            dispatcher = new RRILoggerDecorator(new RRILoggerImpl(), new MeasurementsLoggerDecorator(
                    context, algoType == AlgoType.RPPG ? new MeasurementsLoggerRppg()
                    : new MeasurementsLoggerPpg(), dispatcher));
        }
        // The processor factory takes a list, but only this one camera's config is put in it.
        List<CameraConfig> cameraConfigs = new ArrayList<>();
        cameraConfigs.add(camera.getCameraConfig());
        Processor processor = ProcessorFactory.createProcessor(context, algoType, detectionAlwaysOn,
                cameraConfigs, subjectDemographic, sessionConfigs);
        // Developer sessions are chosen by configuration and take one argument fewer; all others
        // get a licensed session with false as the last argument.
        if (sessionConfigs.isDeveloperSession()) {
            return new DeveloperSessionImpl(processor, camera, manipulator,
                    deviceRotationHelper, dispatcher, createPrerequisites(context, sessionConfigs),
                    useFlashLight, resolveTimeout(sessionConfigs.getProcessingTime(),
                    timeoutSeconds), sessionConfigs.isStopSessionOnError());
        }
        return new ManagedLicensedSessionImpl(processor, camera, manipulator,
                deviceRotationHelper, dispatcher, createPrerequisites(context, sessionConfigs),
                useFlashLight, resolveTimeout(sessionConfigs.getProcessingTime(),
                timeoutSeconds),
                sessionConfigs.isStopSessionOnError(), false);
    }

    /**
     * Upper bound in seconds for a caller-given timeout; the lower bound of 20 is fixed in
     * resolveTimeout.
     */
    private static long maxTimeout = 180L;

    private static Camera createCamera(final Context context, final CameraLocation cameraLocation,
                                       final DeviceOrientation deviceOrientation,
                                       boolean flashEnabled, boolean focusEnabled) throws HealthMonitorException {
        return CameraFactory.create(context, cameraLocation, flashEnabled, focusEnabled,
                deviceOrientation);
    }

    /**
     * Each session gets its own prerequisites; a negative minimum battery level falls back to 20
     * inside SessionPrerequisitesImpl.
     */
    private static SessionPrerequisites createPrerequisites(final Context context,
                                                            final SessionConfigurations sessionConfigurations) {
        int minimumBatteryLevel = sessionConfigurations.getMinimumBatteryLevel();
        return new SessionPrerequisitesImpl(context, minimumBatteryLevel);
    }

    /**
     * A positive configured time wins unchecked; otherwise the caller's value must lie in 20..180
     * inclusive. E.g. (0, 60) gives 60, (0, 10) or (0, 200) throws with codes 7000 and 7002, and
     * (300, 10) gives 300.
     */
    private static long resolveTimeout(long timeout, long settingsTimeout) throws HealthMonitorException {
        if (timeout > 0) {
            return timeout;
        }
        if (settingsTimeout > maxTimeout || settingsTimeout < 20L) {
            throw new HealthMonitorException(7000, 7002);
        }
        return settingsTimeout;
    }

    /**
     * creating a session for face measurement
     *
     * @param context               the application context
     * @param timeoutSeconds        the session duration
     * @param deviceOrientation     the device orientation
     * @param desiredRotation       the desired image rotation
     * @param vitalSignsListener    callback for the vital sign measurements
     * @param imageListener         callback for the captured face frames
     * @param subjectDemographic    the subject demographic
     * @param alertsListener        callback for notifications
     * @return the HealthMonitorSession session instance.
     * @throws HealthMonitorException if session creation is failed
     */
    public static HealthMonitorSession createFaceSession(Context context, boolean detectionAlwaysOn,
                                                         long timeoutSeconds,
                                                         DeviceOrientation deviceOrientation,
                                                         ImageRotation desiredRotation,
                                                         VitalSignsListener vitalSignsListener,
                                                         ImageListener imageListener,
                                                         AlertsListener alertsListener,
                                                         SubjectDemographic subjectDemographic)
            throws HealthMonitorException {

        // The configuration is read first and drives logging, the session type, the processor and
        // the timeout.
        SessionConfigurations sessionConfigs = NativeAdapter.resolveSessionConfigurations();

        // A null orientation defaults to PORTRAIT; it is passed to the camera and, without a
        // desired rotation, becomes the only allowed orientation.
        deviceOrientation = deviceOrientation != null
                ? deviceOrientation : DeviceOrientation.PORTRAIT;
        // Front camera with flash disabled and focus enabled, the reverse of the finger session.
        Camera camera = createCamera(context, CameraLocation.FRONT, deviceOrientation, false, true);

        List<DeviceOrientation> allowedOrientations = new ArrayList<>();
        DeviceRotationHelper rotationHelper;
        // With a desired rotation, images are always turned to that angle and only the matching
        // orientation is allowed. Otherwise rotation follows the accelerometer and only the given
        // orientation is allowed. In both branches the base angle is 360 minus the camera offset,
        // e.g. offset 270 gives 90.
        if (desiredRotation != null) {
            rotationHelper = new ImageRotationConstant(context, (360 - camera.getCameraOffset()),
                    desiredRotation.toAngle(), allowedOrientations);
            allowedOrientations.add(DeviceOrientation.fromAngle(desiredRotation.toAngle()));
        } else {
            allowedOrientations.add(deviceOrientation);
            rotationHelper = new DeviceRotationAccelerometer(context, 360 - camera.getCameraOffset(),
                    allowedOrientations);
        }

        // Face sessions never turn the flash on and are the only ones that pass a subject
        // demographic to the processor.
        return createSession(context, imageListener, vitalSignsListener, alertsListener,
                camera, ImageManipulatorFactory.createGpuImageManipulatorRPPG(context),
                rotationHelper, AlgoType.RPPG, detectionAlwaysOn, timeoutSeconds, false,
                sessionConfigs, subjectDemographic);
    }

    /**
     * creating a session for fingers measurement
     *
     * @param context               the application context
     * @param timeoutSeconds        the session duration
     * @param vitalSignsListener    callback for the vital sign measurements
     * @param imageListener         callback for the captured frames
     * @param alertsListener        callback for notifications
     * @return the HealthMonitorSession session instance.
     * @throws HealthMonitorException if session creation is failed
     */
    public static HealthMonitorSession createFingerSession(Context context, boolean detectionAlwaysOn,
                                                           long timeoutSeconds,
                                                           VitalSignsListener vitalSignsListener,
                                                           ImageListener imageListener,
                                                           AlertsListener alertsListener)
            throws HealthMonitorException {

        SessionConfigurations sessionConfigs = NativeAdapter.resolveSessionConfigurations();

        // Back camera in portrait, with flash enabled and focus disabled.
        Camera camera = createCamera(context, CameraLocation.BACK, DeviceOrientation.PORTRAIT, true, false);
        // Unlike a face session, every one of the four orientations is accepted.
        List<DeviceOrientation> allowedOrientations = new ArrayList<>();
        allowedOrientations.add(DeviceOrientation.LANDSCAPE_LEFT);
        allowedOrientations.add(DeviceOrientation.LANDSCAPE_RIGHT);
        allowedOrientations.add(DeviceOrientation.PORTRAIT_UPSIDE_DOWN);
        allowedOrientations.add(DeviceOrientation.PORTRAIT);
        // Base angle 0 and a fixed target of 360 minus the camera offset, e.g. offset 90 gives
        // 270.
        ImageRotationConstant rotationHelper = new ImageRotationConstant(context, 0,
                360 - camera.getCameraOffset(), allowedOrientations);
        // The flash is enabled for finger measurement and no demographic is given.
        return createSession(context, imageListener, vitalSignsListener,
                alertsListener, camera, ImageManipulatorFactory.createGpuImageManipulatorPPG(context),
                rotationHelper, AlgoType.PPG, detectionAlwaysOn, timeoutSeconds, true,
                sessionConfigs, null);
    }
}
