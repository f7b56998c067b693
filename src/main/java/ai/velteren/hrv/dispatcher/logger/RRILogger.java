/*
 * Logs lists of RRIValue under the session path given to setPath.
 */
package ai.velteren.hrv.dispatcher.logger;

import ai.velteren.hrv.api.RRIValue;

import java.util.List;

public interface RRILogger {
    void log(List<RRIValue> rris);

    void setPath(String sessionPath);
}
