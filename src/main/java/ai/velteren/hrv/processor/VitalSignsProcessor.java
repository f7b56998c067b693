/*
 * Runs a measurement session over an SdkDriver. start launches the driver and a result thread, and
 * stop finishes the session on a separate thread. The result thread polls the driver's message
 * queue until the state is CLOSED or a done message arrives, turning rates into vital-sign objects
 * and codes into error or warning data for the listener. stop sets STOPPING and posts work to a
 * new HandlerThread. That work records the stop time, calls driver.finish with the vital signs
 * whose time threshold was met, and can deliver final results before returning to IDLE. A listener
 * must be set before start, because start and the result thread call it without a null check.
 */
package ai.velteren.hrv.processor;

import ai.velteren.hrv.Utils;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.vitals.VitalSignBreathingRate;
import ai.velteren.hrv.api.v4.vitals.VitalSignHeartRate;
import ai.velteren.hrv.api.v4.vitals.VitalSignOxygenSaturation;
import ai.velteren.hrv.api.v4.vitals.VitalSignTypes;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.driver.vitalsigns.SdkDriver;
import ai.velteren.hrv.processor.api.Processor;
import ai.velteren.hrv.processor.api.ReportTimeThresholds;

import android.os.Handler;
import android.os.HandlerThread;

class VitalSignsProcessor extends ProcessorBase {

    /**
     * Integer.MAX_VALUE has every bit but the sign bit set, so every positive vital-sign flag
     * counts as enabled.
     */
    private final int enabledMask;
    private final ReportTimeThresholds reportTimeThresholds;
    /**
     * Both times are whole seconds since the epoch. start sets startTime and the finishing thread
     * sets stopTime.
     */
    private long startTime, stopTime;
    private Thread processingThread;

    VitalSignsProcessor(SdkDriver driver, ReportTimeThresholds reportTimeThresholds, boolean processWhileIdle)
    {
        super(driver, processWhileIdle);
        this.enabledMask = Integer.MAX_VALUE;
        this.reportTimeThresholds = reportTimeThresholds;
        this.setState(ProcessorState.IDLE);
    }

    /**
     * A null code is dropped. Otherwise the code is reported under category 3000, and only when a
     * listener is set.
     */
    private void reportError(Integer errorCode) {
        if (errorCode == null) {
            return;
        }
        ErrorData error = new ErrorData(3000, errorCode);

        if (listener != null) {
            listener.onProcessorError(error);
        }
    }

    private void reportWarning(Integer warningCode) {
        if (warningCode == null) {
            return;
        }
        WarningData warning = new WarningData(3000, warningCode);

        if (listener != null) {
            listener.onProcessorWarning(warning);
        }
    }

    private void startResultThread() {
        processingThread = new Thread() {
            @Override
            public void run() {
                // A null poll result is retried at once. The loop ends when the state becomes
                // CLOSED or a done message arrives.
                while (VitalSignsProcessor.this.getState() != ProcessorState.CLOSED) {
                    AlgoMessage message = driver.pollResultMessageQueue();
                    if (message == null) {
                        continue;
                    }
                    switch (message.getType()) {
                        case AlgoMessage.MESSAGE_HEART_RATE:
                            // The payload must be a Double; another type makes the cast throw on
                            // the result thread.
                            listener.onVitalSign(new VitalSignHeartRate(Utils.doubleToInteger((Double) message.getValue())));
                            break;
                        case AlgoMessage.MESSAGE_BREATHING_RATE:
                            listener.onVitalSign(new VitalSignBreathingRate(Utils.doubleToInteger((Double) message.getValue())));
                            break;
                        case AlgoMessage.MESSAGE_OXYGEN_SATURATION:
                            listener.onVitalSign(new VitalSignOxygenSaturation(Utils.doubleToInteger((Double) message.getValue())));
                            break;
                        case AlgoMessage.MESSAGE_SNR:
                            listener.onSNR((Double)message.getValue());
                            break;
                        case AlgoMessage.MESSAGE_ERROR:
                            reportError((Integer) message.getValue());
                            break;
                        case AlgoMessage.MESSAGE_WARNING:
                            reportWarning((Integer) message.getValue());
                            break;
                        // Reset, blood pressure and unknown type codes are consumed without
                        // notifying the listener.
                        case AlgoMessage.MESSAGE_RESET:
                            break;
                        // Done ends this thread while the state may still be PROCESSING; a later
                        // start creates a fresh thread.
                        case AlgoMessage.MESSAGE_DONE:
                            return;
                        case AlgoMessage.MESSAGE_BLOOD_PRESSURE:
                        default:
                            break;
                    }
                }
            }
        };
        processingThread.start();
    }


    /**
     * Builds a bitmask of vital signs ready for reporting. A type is included when it is enabled
     * and its threshold is at most the measured duration. For example, starting at 100 s and
     * stopping at 130 s gives a duration of 30, so a type with threshold 20 is included and one
     * with threshold 40 is not.
     */
    private int computeReadyVitalSigns() {
        long duration = stopTime - startTime;
        int vitalSignsReady = 0;
        for (Integer vitalType : VitalSignTypes.all()) {
            boolean reachedVitalSignThreshold = reportTimeThresholds.getThreshold(vitalType) <= duration;
            boolean isVitalSignEnabled        = (enabledMask & vitalType) > 0;
            if (isVitalSignEnabled && reachedVitalSignThreshold) {
                vitalSignsReady |= vitalType;
            }
        }
        return vitalSignsReady;
    }

    @Override
    public void close() {
        // stop(false) only acts while PROCESSING, and its finishing work runs asynchronously.
        // Because close then sets CLOSED, that work later sees CLOSED and leaves the state
        // unchanged, and the result thread exits at its next loop check.
        stop(false);
        this.processingThread = null;
        super.close();
    }

    @Override
    public void start() throws HealthMonitorException
    {
        // super.start() throws for a closed or running processor, so it is refused before the
        // driver or a result thread starts.
        if (getState() == ProcessorState.CLOSED || getState() == ProcessorState.PROCESSING) {
            super.start();
        }
        // stopTime is reset so that a duration computed before the finishing step sets it cannot
        // reuse the previous session's value.
        this.startTime = System.currentTimeMillis()/1000;
        this.stopTime = 0;
        driver.start();
        // The state is not yet PROCESSING here, so frames arriving now still go through
        // processIdle.
        listener.onMeasuringStart(driver.getSessionFolder());
        startResultThread();
        // This second call repeats the base checks and sets PROCESSING.
        super.start();
    }

    @Override
    public void stop(final boolean sendFinalResults) throws IllegalStateException {
        // stop on an idle, stopping or closed processor does nothing, so repeated calls start only
        // one finishing thread.
        if (getState() != Processor.ProcessorState.PROCESSING)
        {
            // Ignore
            return;
        }

        // STOPPING blocks a new start until the finishing work sets IDLE, since the base start
        // only refuses CLOSED and PROCESSING and this state is neither.
        setState(ProcessorState.STOPPING);
        // finish runs on its own HandlerThread, so stop returns without waiting for final results.
        // The thread quits once finishing is done.
        HandlerThread finishingThread = new HandlerThread("FinishProcessingThread");
        finishingThread.start();
        Handler executor = new Handler(finishingThread.getLooper());
        executor.post(new Runnable() {
            @Override
            public void run() {
                stopTime = System.currentTimeMillis()/1000;
                // stopTime must be set before computeReadyVitalSigns runs, because that method
                // reads it to get the duration.
                VitalSignsResults results = driver.finish(computeReadyVitalSigns());
                if (sendFinalResults) {
                    listener.onFinalResults(results);
                }
                // Returning to IDLE allows start to be called again, unless close came meanwhile.
                if (getState() != ProcessorState.CLOSED) {
                    setState(ProcessorState.IDLE);
                }
                if (listener != null) {
                    listener.onProcessorStopped();
                }
                // quitSafely lets this posted task complete and then ends the looper, so each stop
                // uses its own short-lived thread.
                finishingThread.quitSafely();
            }
        });
    }

}
