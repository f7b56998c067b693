/*
 * Supplies "rppg" as the tag in this logger's CSV file names.
 */
package ai.velteren.hrv.dispatcher.logger;

public final class MeasurementsLoggerRppg extends MeasurementsLogger {

    @Override
    String getLogTag() {
        return "rppg";
    }
}
