package ai.velteren.hrv;

import ai.velteren.hrv.api.FaceSessionBuilder;
import ai.velteren.hrv.api.FingerSessionBuilder;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorLicenseInfoOfflineMeasurements;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.LicenseData;
import ai.velteren.hrv.internal.SessionBuilderListener;
import ai.velteren.hrv.license.LicenseManagerFactory;
import ai.velteren.hrv.license.api.LicenseManager;
import ai.velteren.hrv.session.api.ManagedLicensedSession;
import ai.velteren.hrv.session.api.ManagedSession;
import ai.velteren.hrv.session.api.ManagerSessionListener;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manager entry point
 *
 * <p>
 * Use {@link FaceSessionBuilder} to create and run a face based session measurement.
 * Use {@link FingerSessionBuilder} to create and run a finger based session measurement.
 * Only one session can run at the same time.
 * <br> </p>
 */
public class HealthMonitorManager {

    /**
     * Milliseconds since the epoch at the moment this class was first initialized.
     */
    public static final long SDK_START_TIME;

    /**
     * Callbacks listener for license events and HealthMonitorSession state change
     */
    public interface HealthMonitorManagerListener {

        /**
         * Invoked to indicate that the manager is ready to run measurements
         * This api is invoked when the license is valid
         */
        void onHealthManagerReady();

        /**
         * Notifies there is an error
         * @param errorDomain - the error domain
         * @param errorCode - error code specific to the error domain
         */
        void onHealthManagerError(int errorDomain, int errorCode);

        /**
         * Invoked when a HealthMonitorSession's state changed.
         * @param healthMonitorSession - the session
         * @param sessionState - the new session state
         */
        void onSessionStateChange(HealthMonitorSession healthMonitorSession, HealthMonitorSession.SessionState sessionState);
    }

    /**
     * Receives manager information: enabled vital signs, license activation id and offline measurements
     */
    public interface HealthMonitorManagerInfoListener extends HealthMonitorManagerListener {

        void onHealthMonitorManagerInfo(int infoCode, Object data);

    }

    public static final int INVALID_LICENSE = 1;

    private LicenseManager licenseManager;
    private boolean licenseReady;
    private final Object lock = new Object();
    private final List<ManagedSession> sessions;
    /**
     * Static, so the one-session limit holds across all manager instances in the process.
     */
    private static final AtomicInteger activeSessionCount;

    private HealthMonitorManagerInfoListener infoListener;
    private final HealthMonitorManagerListener listener;

    private static final boolean nativeLoaded;

    static {
        // A failed load is recorded instead of thrown, so the class still initializes;
        // constructors then throw.
        boolean libLoaded;
        try {
            System.loadLibrary("binahhrv");
            libLoaded = true;
        } catch (SecurityException | UnsatisfiedLinkError ignored) {
            libLoaded = false;
        }
        nativeLoaded = libLoaded;
        SDK_START_TIME = new Date().getTime();
        activeSessionCount = new AtomicInteger();
    }


    /**
     * Gets vital signs, measurements and activation id.
     * @param listener - return information about measurements, enabled vital signs and activation id in HealthMonitorManagerListener.
     */
    public HealthMonitorManager(Context context, LicenseData licenseData, HealthMonitorManagerInfoListener listener) throws HealthMonitorException {
        this(context, licenseData, (HealthMonitorManagerListener)listener);
        infoListener = listener;
    }


    /**
     * Gets vital signs and indicates if its ready to use.
     * @param listener - tells if its ready to use.
     */
    public HealthMonitorManager(Context context,
                                LicenseData licenseData,
                                HealthMonitorManagerListener listener) throws HealthMonitorException {
        // Checked first, so nothing is configured when the native library is missing.
        if(!nativeLoaded) throw new HealthMonitorException(7000, 7006);
        this.listener = listener;
        this.sessions = new ArrayList<>();
        configureNativeFolder(context);
        // Without license data the manager is ready at once, and no license manager is created.
        if(licenseData != null) {
            initLicense(context, licenseData);
        } else {
            licenseReady = true;
            if(listener != null) {
                listener.onHealthManagerReady();
            }
        }
    }

    private void configureNativeFolder(Context context) {
        File dir = context.getFilesDir();
        if(dir != null) {
            NativeAdapter.setConfigurationFolder(dir.getPath());
        }
    }

    private void initLicense(Context context, LicenseData licenseData) throws HealthMonitorException {
        licenseManager = LicenseManagerFactory.createLicenseManager(
                licenseData,
                context,
                new LicenseManager.LicenseManagerListener() {
                    @Override
                    public void onStatusUpdate(boolean valid) {
                        // Info is reported on every status update, valid or not, before readiness
                        // or the error.
                        HealthMonitorManager.this.notifyInfo();
                        if(valid) {
                            // Ready fires once per transition to valid, and only when a listener
                            // exists; with no listener, licenseReady stays false.
                            if(!HealthMonitorManager.this.licenseReady) {
                                if (HealthMonitorManager.this.listener != null) {
                                    HealthMonitorManager.this.licenseReady = true;
                                    HealthMonitorManager.this.listener.onHealthManagerReady();
                                }
                            }
                        } else {
                            // An invalid license stops running sessions and clears readiness, so a
                            // later valid update reports ready again.
                            HealthMonitorManager.this.stopSessions();
                            licenseReady = false;
                            if (HealthMonitorManager.this.listener != null) {
                                HealthMonitorManager.this.listener.onHealthManagerError(INVALID_LICENSE, licenseManager.getLicenseStatus());
                            }
                        }
                    }
                }
        );
        licenseManager.initLicense();
    }

    private void notifyInfo() {
        if(this.infoListener == null) return;

        // Info codes: 51001 enabled vital signs, 51002 activation id, 51000 offline measurements
        this.infoListener.onHealthMonitorManagerInfo(
                51001,
                this.licenseManager.getEnabledVitalSignsInfo()
        );

        String id = this.licenseManager.getActivationId();
        // The activation id is reported only when non-empty, and measurements only when non-null.
        if(id != null && !id.isEmpty()) {
            this.infoListener.onHealthMonitorManagerInfo(51002, id);
        }

        HealthMonitorLicenseInfoOfflineMeasurements measurements = this.licenseManager.getMeasurementsInfo();
        if(measurements != null) {
            this.infoListener.onHealthMonitorManagerInfo(51000, measurements);
        }
    }

    private void stopSessions(){
        synchronized (lock) {
            for(HealthMonitorSession s : sessions) {
                s.stop();
            }
        }
    }

    private void removeSession(ManagedSession session) {
        synchronized (lock) {
            sessions.remove(session);
        }
        // Clamped at zero so an extra release cannot leave the count negative and let a second
        // session through.
        if (activeSessionCount.decrementAndGet() < 0) activeSessionCount.set(0);
    }

    private final ManagerSessionListener sessionListener = new ManagerSessionListener() {
        @Override
        public void onStateChange(ManagedSession session, HealthMonitorSession.SessionState state) {
            // A terminated session is dropped and its slot released before the outer listener
            // hears of the state.
            switch (state) {
                case TERMINATED:
                    HealthMonitorManager.this.removeSession(session);
                    break;
                case MEASURING: {
                    // Without license data there is no license manager and nothing to check.
                    if(session instanceof ManagedLicensedSession && licenseManager != null) {
                        // Check again for valid license
                        HealthMonitorManager.this.licenseManager.updateLicense();
                    }
                    break;
                }
                default:
                    break;
            }
            if(HealthMonitorManager.this.listener != null) {
                HealthMonitorManager.this.listener.onSessionStateChange(session, state);
            }
        }
    };

    private final SessionBuilderListener sessionBuilderListener = new SessionBuilderListener() {

        @Override
        public void onSessionBuildFailure() {
            // Releases the slot taken in reserveSession when build throws.
            HealthMonitorManager.activeSessionCount.decrementAndGet();
        }

        @Override
        public void onSessionBuildSuccess(ManagedSession session) {
            // The listener is attached before the session joins the list, so its TERMINATED state
            // reaches removeSession.
            session.setManagedSessionListener(sessionListener);
            synchronized (lock) {
                sessions.add(session);
            }
        }
    };

    private void reserveSession() throws ExceptionInInitializerError {
        // Increment and check happen in one atomic step, so two concurrent callers cannot both
        // pass. The slot stays taken until the build fails or the session reaches TERMINATED.
        if (activeSessionCount.incrementAndGet() > 1) {
            activeSessionCount.decrementAndGet();
            throw new ExceptionInInitializerError("Max sessions reached (1)");
        }
    }

    /**
     * Creates a face session builder
     * @return builder instance
     */
    public FaceSessionBuilder createFaceSessionBuilder(
            Context context, long timeoutSeconds) throws ExceptionInInitializerError {
        reserveSession();
        return new FaceSessionBuilderImpl(
                context, timeoutSeconds, this.sessionBuilderListener);
    }

    /**
     * Creates a finger session builder
     * @return builder instance
     */
    public FingerSessionBuilder createFingerSessionBuilder(
            Context context, long timeoutSeconds) throws ExceptionInInitializerError {
        reserveSession();
        return new FingerSessionBuilderImpl(
                context, timeoutSeconds, this.sessionBuilderListener);
    }

    /**
     * Return the number of sessions that can run in parallel
     * @return max sessions count
     */
    public int getMaxSessions(){ return 1; }

    /**
     * Reset Health Monitor Manager to a fresh state.
     * Sessions created before this call are no longer usable.
     */
    public void reset() {
        // Entries are removed only through the TERMINATED path in sessionListener, not here, so
        // the loop runs over a copy.
        synchronized (lock) {
            for (ManagedSession s : new ArrayList<>(sessions)) {
                s.terminate();
            }
        }
    }
}
