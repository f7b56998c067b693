package ai.velteren.hrv.session;

import ai.velteren.hrv.api.v4.vitals.VitalSignTypes;
import ai.velteren.hrv.processor.api.ReportTimeThresholds;

/**
 * The least measuring time, in seconds, after which each vital sign type counts as ready for the
 * final results.
 */
public class DefaultMinimalReportTimeThresholds implements ReportTimeThresholds {

    @Override
    public int getThreshold(int vitalSignType) {
        // The beat-based signs need 5 s of beats, the others a minute.
        switch (vitalSignType) {
            case VitalSignTypes.HEART_RATE:
            case VitalSignTypes.RRI:
            case VitalSignTypes.MEAN_RRI:
            case VitalSignTypes.SDNN:
                return 5;
            default:
                return 60;
        }
    }
}
