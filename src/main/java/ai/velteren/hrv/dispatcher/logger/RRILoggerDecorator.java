/*
 * Passes callbacks on unchanged, with two additions. When measuring starts, it points the RRI
 * logger at the session folder. When final results arrive, it hands the logger the RRI series from
 * them before forwarding the results.
 */
package ai.velteren.hrv.dispatcher.logger;

import ai.velteren.hrv.api.RRIValue;
import ai.velteren.hrv.api.v4.vitals.VitalSignRRI;
import ai.velteren.hrv.api.v4.vitals.VitalSignTypes;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.dispatcher.MessageDispatcherDecorator;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;

import java.util.List;

public class RRILoggerDecorator extends MessageDispatcherDecorator {

    private final RRILogger logger;

    public RRILoggerDecorator(RRILogger logger, SessionMessageDispatcher delegate) {
        super(delegate);
        this.logger = logger;
    }

    @Override
    public void onFinalResults(VitalSignsResults results) {
        // A missing RRI series is passed on as null.
        VitalSignRRI vitalSign = (VitalSignRRI) results.getResult(VitalSignTypes.RRI);
        List<RRIValue> value = (vitalSign != null) ? vitalSign.getValue() : null;
        // Logging runs before forwarding, so the file is written even if a later dispatcher
        // throws.
        logger.log(value);
        super.onFinalResults(results);
    }

    @Override
    public void onMeasuringStart(String sessionFolderPath) {
        logger.setPath(sessionFolderPath);
        super.onMeasuringStart(sessionFolderPath);
    }
}
