/*
 * Callbacks for single vital signs and the final results; the examples treat final results as the
 * end of a measurement.
 */
package ai.velteren.hrv.api.v4.listeners;

import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;

public interface VitalSignsListener {
    void onVitalSign(VitalSign vitalSign);

    void onFinalResults(VitalSignsResults vitalSignsResults);
}
