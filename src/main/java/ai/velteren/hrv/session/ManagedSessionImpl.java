/*
 * Runs one camera measurement session: camera frames arrive through onImageAvailable, are turned
 * into rotated bitmaps and queued to a private HandlerThread, where ImageProcessingHandler runs
 * the processor and hands the result to the dispatcher. The state moves from INIT to ACTIVE once
 * the camera reports OPENED, to STARTING on start(), to MEASURING on the first frame with a
 * timestamp below 0.01, to STOPPING on stop or timeout, and back to ACTIVE when the processor
 * reports that it stopped; terminate() ends in TERMINATED. The state and the listener list are
 * guarded by stateLock, while acceptingImages is shared between the camera callback and the
 * processing thread. Processor stop requests go through the same message queue as frames, so they
 * run after the frames already queued.
 */
package ai.velteren.hrv.session;

import ai.velteren.hrv.Utils;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorSession.SessionState;
import ai.velteren.hrv.api.HealthMonitorSession.StateListener;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.imagedata.RoiData;
import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.camera.CapturedImageData;
import ai.velteren.hrv.camera.api.Camera;
import ai.velteren.hrv.camera.api.Camera.CameraState;
import ai.velteren.hrv.camera.api.Camera.HealthMonitorCameraListener;
import ai.velteren.hrv.camera.cameradata.ImageDataWithParameters;
import ai.velteren.hrv.imagemanipulation.DeviceRotationHelper;
import ai.velteren.hrv.imagemanipulation.ImageRotationInfo;
import ai.velteren.hrv.imagemanipulation.api.ImageManipulator;
import ai.velteren.hrv.processor.BitmapImageData;
import ai.velteren.hrv.processor.ImageAngles;
import ai.velteren.hrv.processor.ImageRgb;
import ai.velteren.hrv.processor.ProcessResult;
import ai.velteren.hrv.processor.api.Processor;
import ai.velteren.hrv.processor.api.Processor.ProcessorListener;
import ai.velteren.hrv.session.api.ManagedSession;
import ai.velteren.hrv.session.api.ManagerSessionListener;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;
import ai.velteren.hrv.session.api.SessionPrerequisites;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.Image;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import static ai.velteren.hrv.api.HealthMonitorSession.SessionState.ACTIVE;
import static ai.velteren.hrv.api.HealthMonitorSession.SessionState.STARTING;
import static ai.velteren.hrv.api.HealthMonitorSession.SessionState.TERMINATED;
import static ai.velteren.hrv.api.HealthMonitorSession.SessionState.TERMINATING;

abstract class ManagedSessionImpl implements ManagedSession, HealthMonitorCameraListener, ProcessorListener {

    private ImageManipulator imageManipulator;
    private Processor processor;
    private DeviceRotationHelper rotationHelper;
    /**
     * Guards state and stateListeners; setState notifies every listener while it is held.
     */
    private final Object stateLock = new Object();
    /**
     * When true, frames are handed on as ImageDataWithParameters with metadata, angles and mean
     * RGB; otherwise as plain ImageData.
     */
    private final boolean withParameters;
    private final SessionMessageDispatcher dispatcher;
    private final List<StateListener> stateListeners;
    private final long timeoutSeconds;
    /**
     * Decides both whether a processor error stops the measurement and the flag passed with that
     * error to the dispatcher.
     */
    private final boolean stopOnError;
    private ManagerSessionListener sessionListener;
    private SessionPrerequisites prerequisites;
    private Handler processingHandler;
    private Handler timeoutHandler;
    private HandlerThread processingThread;
    protected boolean flashEnabled;
    /**
     * False from start() until the first measuring frame; while false the processing thread drops
     * frames and the camera callback waits for a timestamp below 0.01 to begin measuring.
     */
    private boolean acceptingImages = true;

    private SessionState state;
    protected final Camera camera;

    ManagedSessionImpl(Processor processor, Camera camera, ImageManipulator manipulator, DeviceRotationHelper rotationHelper,
                       SessionMessageDispatcher dispatcher, SessionPrerequisites prerequisites, boolean flashEnabled,
                       long timeoutSeconds, boolean stopOnError, boolean withParameters) throws HealthMonitorException{
        this.processor = processor;
        this.camera = camera;
        this.imageManipulator = manipulator;
        this.rotationHelper = rotationHelper;
        this.dispatcher = dispatcher;
        stateListeners = new ArrayList<>();
        this.prerequisites = prerequisites;
        this.flashEnabled = flashEnabled;
        this.timeoutSeconds = timeoutSeconds;
        this.stopOnError = stopOnError;
        this.withParameters = withParameters;
        // INIT is set before startProcessing opens the camera; no listener can be registered yet,
        // so nobody hears of it.
        setState(SessionState.INIT);
        processor.setListener(this);
        // The processing thread is created before the camera is opened, so frames delivered after
        // open have a handler to go to.
        startProcessing();
    }

    /**
     * Runs on the processing thread and holds the session only weakly, so queued messages do not
     * keep a discarded session alive and are dropped once it is collected.
     */
    private static class ImageProcessingHandler extends Handler {

        private final WeakReference<ManagedSessionImpl> sessionRef;

        private ImageProcessingHandler(ManagedSessionImpl session, Looper looper) {
            super(looper);
            sessionRef = new WeakReference<>(session);
        }

        /**
         * Returns null if the session is gone. Frames with an invalid rotation are passed on
         * without an ROI and never reach the processor; other frames go to process() only while
         * MEASURING and when metadata is present, otherwise to processIdle().
         */
        private ImageData buildImageData(BitmapImageData imageData) {

            ManagedSessionImpl session = sessionRef.get();
            if (session == null) {
                return null;
            }

            Bitmap orientedBitmap = session.rotationHelper.undoRotation(imageData.getImage());
            if (!imageData.getRotation().isValid()) {
                return new ImageData(orientedBitmap, new RoiData(null, false));
            }

            ProcessResult processResult;
            if (session.getState() == SessionState.MEASURING && imageData.getImageMetadata() != null) {
                processResult = session.processor.process(imageData);
            } else {
                processResult = session.processor.processIdle(imageData);
            }

            RectF resolvedRoi = Utils.resolveRoi(processResult.getRoi(), imageData.getImage().getWidth(),
                    imageData.getImage().getHeight(), imageData.getRotation().getDeviceOrientation());

            float[] angles = processResult.getAngles();
            int[] rgb = processResult.getMeanRgb();
            // Angle and RGB arrays are read at indices 0 to 2; a missing array becomes a null
            // field.
            return session.withParameters ? new ImageDataWithParameters(orientedBitmap,
                    new RoiData(resolvedRoi, processResult.isRoiValid()), imageData.getImageMetadata(),
                    angles != null ? new ImageAngles(angles[0], angles[1], angles[2]) : null,
                    rgb != null ? new ImageRgb(rgb[0], rgb[1], rgb[2]) : null) : new ImageData(orientedBitmap,
                    new RoiData(resolvedRoi, processResult.isRoiValid()));
        }

        @Override
        public void handleMessage(Message msg) {
            ManagedSessionImpl session = sessionRef.get();
            if (session == null)
                return;
            // Codes 1 and 2 ask the processor to stop, 1 meaning an immediate stop as sent by
            // stopSession(true); any other code is handled as a frame, and frames are sent with 0.
            switch (msg.what) {
                case 1:
                case 2: {
                    session.processor.stop(msg.what == 1);
                    break;
                }
                default: {
                    BitmapImageData imageData = (BitmapImageData) msg.obj;
                    if (imageData == null)
                        break;
                    // Frames are dropped between start() and the first measuring frame, and once
                    // termination has begun.
                    if (!session.acceptingImages)
                        break;
                    if (session.getState() == SessionState.TERMINATING ||
                            session.getState() == SessionState.TERMINATED)
                        break;
                    // The warning is raised for every such frame while measuring, and the frame is
                    // still delivered, without an ROI.
                    if (session.getState() == SessionState.MEASURING &&
                            !imageData.getRotation().isValid()) {
                        session.dispatcher.onSessionWarning(new WarningData(6000, 3504));
                    }
                    session.dispatcher.onImageAvailable(buildImageData(imageData));
                    break;
                }
            }
        }
    }

    /**
     * Can run more than once, since every step is guarded by a null check or repeats harmlessly.
     * Pending frames and stop requests are discarded before the thread quits; the dispatcher's
     * threads end and the device rotation is no longer followed.
     */
    private void releaseResources() {
        if (processingHandler != null) {
            processingHandler.removeCallbacksAndMessages(null);
            processingHandler = null;
        }
        if (processingThread != null) {
            processingThread.quit();
            processingThread = null;
        }
        cancelTimeout();
        dispatcher.close();
        rotationHelper.release();
    }

    /**
     * Does nothing when the state is unchanged, so listeners never get the same state twice in a
     * row; the session listener is told before the state listeners.
     */
    private void setState(SessionState newState) {
        synchronized (stateLock) {
            if (newState == this.state) {
                return;
            }
            this.state = newState;
            ManagerSessionListener sessionListener = this.sessionListener;
            if (sessionListener != null) {
                sessionListener.onStateChange(this, newState);
            }
            for (StateListener listener : stateListeners) {
                if (listener != null) {
                    listener.onStateChange(this, newState);
                }
            }
        }
    }

    /**
     * The camera listener is set before open() is called.
     */
    private void startProcessing() {
        processingThread = new HandlerThread("ImageProcessingThread");
        processingThread.start();
        processingHandler = new ImageProcessingHandler(this,
                processingThread.getLooper());
        camera.setListener(this);
        camera.open();
    }

    /**
     * Used by every path that leaves a measurement, so the flash turned on by start() is switched
     * off again.
     */
    private void resetCamera() {
        camera.reset();
        camera.setFlashState(false);
    }

    /**
     * Called from the frame callback for the first frame of a measurement. If the processor fails
     * to start, the session falls back to ACTIVE with the timeout cancelled and the flash off, and
     * the error code is reported inside a 5000 error.
     */
    private void startMeasuring() {
        acceptingImages = true;
        try {
            processor.start();
            setState(SessionState.MEASURING);
        } catch (HealthMonitorException e) {
            setState(SessionState.ACTIVE);
            cancelTimeout();
            resetCamera();
            dispatcher.onSessionError(new ErrorData(5000,
                    e.getErrorCode()), true);
        }
    }

    /**
     * new Handler() binds to the looper of the calling thread, so start() must run on a thread
     * with a Looper, and the timeout runs there. It stops immediately, but only if still
     * MEASURING; e.g. 30 seconds gives a 30000 ms delay.
     */
    private void scheduleTimeout() {
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getState() == SessionState.MEASURING) {
                    stopSession(true);
                }
            }
        }, timeoutSeconds * 1000);
    }

    /**
     * Removes every pending timeout; can be called when none is scheduled.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        timeoutHandler = null;
    }

    /**
     * The new listener is told the current state at once; null is ignored and the same listener
     * can be added more than once.
     */
    @Override
    public void addStateListener(StateListener stateListener) {
        if (stateListener == null) {
            return;
        }
        synchronized (stateLock) {
            stateListeners.add(stateListener);
            stateListener.onStateChange(this, getState());
        }
    }

    /**
     * From STARTING (a failed prerequisite check, or a stop before the first measuring frame) it
     * returns to ACTIVE without touching the processor: frames are accepted again, the timeout is
     * cancelled and the flash is off. States other than MEASURING are ignored, so a second stop
     * while STOPPING does nothing.
     */
    protected void stopSession(boolean stopImmediately) {
        if (getState() == SessionState.TERMINATED) {
            return;
        }
        if (getState() == SessionState.STARTING) {
            acceptingImages = true;
            cancelTimeout();
            resetCamera();
            setState(SessionState.ACTIVE);
            return;
        }
        if (getState() != SessionState.MEASURING) {
            return;
        }
        // STOPPING is set first, so a second stop or a timeout arriving now is ignored.
        setState(SessionState.STOPPING);
        resetCamera();
        cancelTimeout();
        // The stop request is queued behind frames already waiting, so they are handled before the
        // processor stops; without a handler the processor is stopped directly and never
        // immediately.
        if (processingHandler != null) {
            processingHandler.sendEmptyMessage(
                    stopImmediately ? 1 : 2);
        } else {
            processor.stop(false);
        }
    }

    @Override
    public SessionState getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    /**
     * Error 7 is ignored unless measuring; any other error, or 7 while measuring, ends the
     * measurement and is reported inside a 1000 error carrying the camera code.
     */
    @Override
    public void onCameraError(int error) {
        if (error == 7 && getState() != SessionState.MEASURING) {
            return;
        }
        stopSession(false);
        dispatcher.onSessionError(new ErrorData(1000, error), true);
    }

    @Override
    public void onCameraStateChange(CameraState state) {
        // While terminating, camera callbacks are ignored, so a late OPENED cannot move the
        // session back to ACTIVE; only OPENED changes the state.
        if (getState() == SessionState.TERMINATING || getState() == SessionState.TERMINATED) {
            return;
        }
        if (state == CameraState.OPENED) {
            setState(SessionState.ACTIVE);
        }
    }

    @Override
    public void onFinalResults(VitalSignsResults vitalSignsResults) {
        dispatcher.onFinalResults(vitalSignsResults);
    }

    /**
     * Runs on the camera's callback thread and closes the image on both return paths. The rotation
     * read here travels with the frame, so a later device turn does not change it.
     */
    @Override
    public void onImageAvailable(Image image, CapturedImageData imageData) {
        if (image == null || imageData == null) {
            return;
        }
        ImageRotationInfo rotationInfo = rotationHelper.getRotationInfo();
        Bitmap bitmap = imageManipulator.manipulate(image, image.getWidth(), image.getHeight(),
                rotationInfo.getRotation());
        if (bitmap == null) {
            image.close();
            return;
        }
        // start() resets the camera time, so a near-zero timestamp marks the first frame after it;
        // startMeasuring sets acceptingImages before this frame is queued, so the frame passes the
        // handler's check.
        if (!acceptingImages && imageData.getTimestamp() < 0.01) {
            startMeasuring();
        }
        BitmapImageData bitmapImageData = new BitmapImageData(imageData.getCameraId(), bitmap, imageData, rotationInfo);
        Message message = new Message();
        message.what = 0;
        message.obj = bitmapImageData;
        processingHandler.sendMessage(message);
        image.close();
    }

    @Override
    public void onMeasuringStart(String status) {
        dispatcher.onMeasuringStart(status);
    }

    /**
     * With stopOnError false the error is only passed on and the measurement continues.
     */
    @Override
    public void onProcessorError(ErrorData error) {
        if (stopOnError) {
            stopSession(false);
        }
        dispatcher.onSessionError(error, stopOnError);
    }

    /**
     * Only a measurement in progress or stopping returns to ACTIVE and reports the stop; the
     * callback is ignored in other states.
     */
    @Override
    public void onProcessorStopped() {
        if (getState() == SessionState.MEASURING || getState() == SessionState.STOPPING) {
            setState(ACTIVE);
            cancelTimeout();
            resetCamera();
            dispatcher.onMeasurementStop();
        }
    }

    @Override
    public void onProcessorWarning(WarningData warning) {
        dispatcher.onSessionWarning(warning);
    }

    @Override
    public void onSNR(Double snr) {
        /*do nothing*/
    }

    @Override
    public void onVitalSign(VitalSign vitalSign) {
        dispatcher.onVitalSign(vitalSign);
    }

    /**
     * Removes every entry equal to the argument, so a listener added twice goes entirely; null
     * matches nothing because entries are never null.
     */
    @Override
    public void removeStateListener(StateListener stateListener) {
        synchronized (stateLock) {
            ListIterator<StateListener> iterator = stateListeners.listIterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(stateListener)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void setManagedSessionListener(ManagerSessionListener managerSessionListener) {
        sessionListener = managerSessionListener;
    }

    /**
     * Requires ACTIVE. On failed prerequisites stopSession takes the session back to ACTIVE before
     * the exception carries the verify status, e.g. status 14 gives codes 6000 and 14.
     */
    @Override
    public void start() throws IllegalStateException, HealthMonitorException {
        if (getState() != ACTIVE) {
            throw new IllegalStateException("Session must be in ACTIVE state " +
                    "(currently: " + getState().name() + ")");
        }
        setState(STARTING);
        int verifyStatus = prerequisites.verify();
        if (verifyStatus > 0) {
            stopSession(false);
            throw new HealthMonitorException(6000,
                    verifyStatus, "Prerequisites are not being " +
                    "satisfied in order to start a session");
        }
        camera.resetTime();
        // From here frames are dropped until the first measuring frame, and frames already queued
        // are removed so none from before start() is processed.
        acceptingImages = false;
        processingHandler.removeMessages(0);
        if (flashEnabled) {
            camera.setFlashState(true);
        }
        scheduleTimeout();
    }

    @Override
    public void stop() throws IllegalStateException {
        stopSession(true);
    }

    /**
     * Later calls return at TERMINATED. The camera and processor are closed before the processing
     * thread is released, and TERMINATING makes the frame handler and camera callbacks ignore
     * anything still arriving.
     */
    @Override
    public void terminate() {
        if (getState() == TERMINATED) {
            return;
        }
        setState(TERMINATING);
        camera.close();
        processor.close();
        releaseResources();
        setState(TERMINATED);
    }
}
