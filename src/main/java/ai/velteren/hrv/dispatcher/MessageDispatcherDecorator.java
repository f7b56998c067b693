/*
 * Forwards every SessionMessageDispatcher callback unchanged to the wrapped dispatcher. Subclasses
 * override only the callbacks they care about, do their own work, and call super so the call still
 * reaches the delegate. Decorators can be stacked, each one wrapping the next.
 */
package ai.velteren.hrv.dispatcher;

import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;

public class MessageDispatcherDecorator implements SessionMessageDispatcher {

    /**
     * The next dispatcher in the chain. close() is forwarded to it as well, so closing this
     * decorator also closes its delegate.
     */
    private final SessionMessageDispatcher delegate;

    public MessageDispatcherDecorator(SessionMessageDispatcher delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onFinalResults(VitalSignsResults results) {
        delegate.onFinalResults(results);
    }

    @Override
    public void onImageAvailable(ImageData imageData) {
        delegate.onImageAvailable(imageData);
    }

    @Override
    public void onMeasurementStop() {
        delegate.onMeasurementStop();
    }

    @Override
    public void onMeasuringStart(String sessionFolderPath) {
        delegate.onMeasuringStart(sessionFolderPath);
    }

    @Override
    public void onSessionError(ErrorData error, boolean isMandatoryErrorEnabled) {
        delegate.onSessionError(error, isMandatoryErrorEnabled);
    }

    @Override
    public void onSessionWarning(WarningData warning) {
        delegate.onSessionWarning(warning);
    }

    @Override
    public void onVitalSign(VitalSign vitalSign) {
        delegate.onVitalSign(vitalSign);
    }

    @Override
    public void close() {
        delegate.close();
    }
}
