package ai.velteren.hrv.session.api;

import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;

/**
 * Carries a session's events to the app's listeners.
 */
public interface SessionMessageDispatcher {
    void onFinalResults(VitalSignsResults results);

    void onImageAvailable(ImageData imageData);

    void onMeasurementStop();

    void onMeasuringStart(String sessionFolderPath);

    void onSessionError(ErrorData error, boolean isMandatoryErrorEnabled);

    void onSessionWarning(WarningData warning);

    void onVitalSign(VitalSign vitalSign);

    /**
     * Ends the dispatcher's threads when its session ends.
     */
    void close();
}
