/*
 * Declares the processing side of a session. It is started, fed frames through process or
 * processIdle, stopped and closed. Results, warnings, errors and the stop are pushed to the
 * ProcessorListener passed to setListener. ProcessorState names four stages, from IDLE to CLOSED.
 */
package ai.velteren.hrv.processor.api;

import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.processor.BitmapImageData;
import ai.velteren.hrv.processor.ProcessResult;

/**
 * Measures vital signs from a session's frames and reports them to its listener.
 */
public interface Processor {

    enum ProcessorState {
        IDLE,
        PROCESSING,
        STOPPING,
        CLOSED
    }

    interface ProcessorListener {
        void onFinalResults(VitalSignsResults vitalSignsResults);

        void onMeasuringStart(String status);

        void onProcessorError(ErrorData error);

        void onProcessorStopped();

        void onProcessorWarning(WarningData warning);

        void onSNR(Double snr);

        void onVitalSign(VitalSign vitalSign);
    }

    /**
     * start is declared to throw HealthMonitorException, so callers must handle a start that
     * fails.
     */
    void start() throws HealthMonitorException;

    void stop(boolean sendFinalResults);

    void close();

    /**
     * Each frame handed in yields a ProcessResult that is returned to the caller.
     */
    ProcessResult process(BitmapImageData imageData);

    ProcessResult processIdle(BitmapImageData imageData);

    void setListener(ProcessorListener listener);
}
