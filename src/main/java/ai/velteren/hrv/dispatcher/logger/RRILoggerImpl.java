/*
 * Writes an RRI series to RRi.csv in the session folder, one row per interval: the timestamp to
 * three decimals, then the interval. setPath chooses and creates the folder, and log ignores null
 * and empty series.
 */
package ai.velteren.hrv.dispatcher.logger;

import ai.velteren.hrv.api.RRIValue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class RRILoggerImpl implements RRILogger {

    private String outputDir;

    private void writeCsv(List<RRIValue> rris) {
        try {
            if (rris.isEmpty()) return;
            File csv = new File(outputDir + File.separator + "RRi.csv");
            // createNewFile returns false if RRi.csv already exists, so a second log call for the
            // same folder writes nothing.
            if (csv.createNewFile()) {
                StringBuilder buffer = new StringBuilder();
                buffer.append("Time,RRi");
                buffer.append("\n");
                for (RRIValue rri : rris) {
                    // Locale.US fixes the decimal separator as a dot. For example, 12.34567 is
                    // written as 12.346.
                    buffer.append(String.format(Locale.US, "%.3f", rri.getTimestamp()));
                    buffer.append(",");
                    buffer.append(rri.getInterval());
                    buffer.append("\n");
                }
                try (FileWriter csvWriter = new FileWriter(csv)) {
                    csvWriter.write(buffer.toString());
                }
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void log(List<RRIValue> rris) {
        if (rris == null) return;
        writeCsv(rris);
    }

    @Override
    public void setPath(String sessionPath) {
        outputDir = sessionPath;
        File f = new File(outputDir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                outputDir = null;
            }
        }
    }
}
