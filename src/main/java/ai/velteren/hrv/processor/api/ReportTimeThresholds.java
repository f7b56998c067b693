package ai.velteren.hrv.processor.api;

import ai.velteren.hrv.api.v4.vitals.VitalSignType;

public interface ReportTimeThresholds {
    /**
     * @return the least measuring time, in seconds, after which the type counts as ready
     */
    int getThreshold(@VitalSignType int vitalSignType);
}
