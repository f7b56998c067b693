/*
 * Builds CSV text in memory, one row per snapshot of vital-sign results, and writes it to a
 * timestamped file in an output directory. setOutputDirectory chooses and creates the directory.
 * appendRow starts the buffer with a header on first use and again after every save. saveFile
 * writes the buffer once and then clears it, so the next appendRow begins a new file with index 0.
 * Subclasses only supply the tag that goes into the file name.
 */
package ai.velteren.hrv.dispatcher.logger;

import ai.velteren.hrv.BuildConfig;
import ai.velteren.hrv.api.v4.vitals.VitalSignBloodPressure;
import ai.velteren.hrv.api.v4.vitals.VitalSignBreathingRate;
import ai.velteren.hrv.api.v4.vitals.VitalSignHeartRate;
import ai.velteren.hrv.api.v4.vitals.VitalSignHemoglobin;
import ai.velteren.hrv.api.v4.vitals.VitalSignHemoglobinA1C;
import ai.velteren.hrv.api.v4.vitals.VitalSignLFHF;
import ai.velteren.hrv.api.v4.vitals.VitalSignMeanRRI;
import ai.velteren.hrv.api.v4.vitals.VitalSignOxygenSaturation;
import ai.velteren.hrv.api.v4.vitals.VitalSignPNSIndex;
import ai.velteren.hrv.api.v4.vitals.VitalSignPNSZone;
import ai.velteren.hrv.api.v4.vitals.VitalSignPRQ;
import ai.velteren.hrv.api.v4.vitals.VitalSignRMSSD;
import ai.velteren.hrv.api.v4.vitals.VitalSignSD1;
import ai.velteren.hrv.api.v4.vitals.VitalSignSD2;
import ai.velteren.hrv.api.v4.vitals.VitalSignSDNN;
import ai.velteren.hrv.api.v4.vitals.VitalSignSNSIndex;
import ai.velteren.hrv.api.v4.vitals.VitalSignSNSZone;
import ai.velteren.hrv.api.v4.vitals.VitalSignStressIndex;
import ai.velteren.hrv.api.v4.vitals.VitalSignStressLevel;
import ai.velteren.hrv.api.v4.vitals.VitalSignTypes;
import ai.velteren.hrv.api.v4.vitals.VitalSignWellnessIndex;
import ai.velteren.hrv.api.v4.vitals.VitalSignWellnessLevel;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class MeasurementsLogger {

    /**
     * Value of the Index column; reset to 0 whenever a new buffer is started.
     */
    private int rowCount;
    /**
     * The whole CSV text so far. Null means nothing has been appended since the last save, and
     * saveFile then writes nothing.
     */
    private String csvBuffer;
    /**
     * Null if no directory was set or creating it failed; saveFile then writes nothing.
     */
    private String outputDir;

    MeasurementsLogger() {
    }

    private void initBuffer() {
        rowCount = 0;
        // The header has 27 columns, and appendRow writes its fields in exactly this order, so
        // adding a column means changing both places.
        csvBuffer = "Index,Time,HeartRate,BreathingRate,OxygenSaturation,SDNN,StressLevel,StressIndex,"
                + "BloodPressureSYS,BloodPressureDIA,MeanRRI,RMSSD,SD1,SD2,PRQ,PNSIndex,PNSZone,SNSIndex,SNSZone,"
                + "WellnessIndex,WellnessLevel,LFHF,Hemoglobin,HemoglobinA1C,WarningsErrorsCode,BatteryLevel,Temperature";
    }

    abstract String getLogTag();

    void saveFile() {
        if (csvBuffer != null && outputDir != null) {
            try {
                // The second-resolution timestamp keeps file names apart between saves. If a file
                // with the same name already exists, createNewFile returns false and the buffer is
                // dropped unwritten.
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
                String csvFileName = "AppLogFile_Android_" + BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")_" + getLogTag() + "_" + timeStamp + ".csv";
                File csvFile = new File(outputDir + File.separator + csvFileName);
                if (csvFile.createNewFile()) {
                    try (FileWriter csvWriter = new FileWriter(csvFile)) {
                        csvWriter.write(csvBuffer);
                    }
                }
            } catch (IOException ignored) {
            } finally {
                // Runs whether or not the write succeeded, so a failed save loses its rows and the
                // next appendRow starts with a fresh header.
                csvBuffer = null;
            }
        }
    }

    /**
     * sessionResults and errorCodes must not be null. batteryLevel may be null, and it is then
     * written as NaN.
     */
    void appendRow(VitalSignsResults sessionResults, Integer batteryLevel, List<Integer> errorCodes) {
        if (csvBuffer == null) {
            initBuffer();
        }

        // Five S letters pad the milliseconds to five digits, so 7 ms prints as 00007.
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSS", Locale.US).format(new Date());

        // Each cast names the vital-sign class stored under its type.
        VitalSignHeartRate hr = (VitalSignHeartRate) sessionResults.getResult(VitalSignTypes.HEART_RATE);
        VitalSignBreathingRate br = (VitalSignBreathingRate) sessionResults.getResult(VitalSignTypes.BREATHING_RATE);
        VitalSignOxygenSaturation os = (VitalSignOxygenSaturation) sessionResults.getResult(VitalSignTypes.OXYGEN_SATURATION);
        VitalSignSDNN sdnn = (VitalSignSDNN) sessionResults.getResult(VitalSignTypes.SDNN);
        VitalSignStressLevel sl = (VitalSignStressLevel) sessionResults.getResult(VitalSignTypes.STRESS_LEVEL);
        VitalSignStressIndex si = (VitalSignStressIndex) sessionResults.getResult(VitalSignTypes.STRESS_INDEX);
        VitalSignBloodPressure bp = (VitalSignBloodPressure) sessionResults.getResult(VitalSignTypes.BLOOD_PRESSURE);
        VitalSignMeanRRI mrri = (VitalSignMeanRRI) sessionResults.getResult(VitalSignTypes.MEAN_RRI);
        VitalSignPRQ prq = (VitalSignPRQ) sessionResults.getResult(VitalSignTypes.PRQ);
        VitalSignRMSSD rmssd = (VitalSignRMSSD) sessionResults.getResult(VitalSignTypes.RMSSD);
        VitalSignSD1 sd1 = (VitalSignSD1) sessionResults.getResult(VitalSignTypes.SD1);
        VitalSignSD2 sd2 = (VitalSignSD2) sessionResults.getResult(VitalSignTypes.SD2);
        VitalSignPNSIndex pns = (VitalSignPNSIndex) sessionResults.getResult(VitalSignTypes.PNS_INDEX);
        VitalSignPNSZone pnsZone = (VitalSignPNSZone) sessionResults.getResult(VitalSignTypes.PNS_ZONE);
        VitalSignSNSIndex sns = (VitalSignSNSIndex) sessionResults.getResult(VitalSignTypes.SNS_INDEX);
        VitalSignSNSZone snsZone = (VitalSignSNSZone) sessionResults.getResult(VitalSignTypes.SNS_ZONE);
        VitalSignWellnessIndex wellnessIndex = (VitalSignWellnessIndex) sessionResults.getResult(VitalSignTypes.WELLNESS_INDEX);
        VitalSignWellnessLevel wellnessLevel = (VitalSignWellnessLevel) sessionResults.getResult(VitalSignTypes.WELLNESS_LEVEL);
        VitalSignLFHF lfhf = (VitalSignLFHF) sessionResults.getResult(VitalSignTypes.LFHF);
        VitalSignHemoglobin hemo = (VitalSignHemoglobin) sessionResults.getResult(VitalSignTypes.HEMOGLOBIN);
        VitalSignHemoglobinA1C hemoA1C = (VitalSignHemoglobinA1C) sessionResults.getResult(VitalSignTypes.HEMOGLOBIN_A1C);

        // A missing vital sign becomes the text NaN. Enum-valued signs (stress level, PNS and SNS
        // zones, wellness level) are written as their ordinal. Error codes are joined with dashes,
        // so codes 3500 and 1002 give 3500-1002. The Temperature column is always NaN.
        csvBuffer = csvBuffer
                + "\n"
                + rowCount
                + ","
                + currentTime
                + ","
                + (hr != null ? hr.getValue() : "NaN")
                + ","
                + (br != null ? br.getValue() : "NaN")
                + ","
                + (os != null ? os.getValue() : "NaN")
                + ","
                + (sdnn != null ? sdnn.getValue() : "NaN")
                + ","
                + (sl != null ? sl.getValue().ordinal() : "NaN")
                + ","
                + (si != null ? si.getValue() : "NaN")
                + ","
                + (bp != null ? bp.getValue().getSystolic() : "NaN")
                + ","
                + (bp != null ? bp.getValue().getDiastolic() : "NaN")
                + ","
                + (mrri != null ? mrri.getValue() : "NaN")
                + ","
                + (rmssd != null ? rmssd.getValue() : "NaN")
                + ","
                + (sd1 != null ? sd1.getValue() : "NaN")
                + ","
                + (sd2 != null ? sd2.getValue() : "NaN")
                + ","
                + (prq != null ? prq.getValue() : "NaN")
                + ","
                + (pns != null ? pns.getValue() : "NaN")
                + ","
                + (pnsZone != null ? pnsZone.getValue().ordinal() : "NaN")
                + ","
                + (sns != null ? sns.getValue() : "NaN")
                + ","
                + (snsZone != null ? snsZone.getValue().ordinal() : "NaN")
                + ","
                + (wellnessIndex != null ? wellnessIndex.getValue() : "NaN")
                + ","
                + (wellnessLevel != null ? wellnessLevel.getValue().ordinal() : "NaN")
                + ","
                + (lfhf != null ? lfhf.getValue() : "NaN")
                + ","
                + (hemo != null ? hemo.getValue() : "NaN")
                + ","
                + (hemoA1C != null ? hemoA1C.getValue() : "NaN")
                + ","
                + (errorCodes.size() > 0 ? TextUtils.join("-", errorCodes) : "NaN")
                + ","
                + (batteryLevel != null ? batteryLevel : "NaN")
                + ","
                + "NaN";
        rowCount++;
    }

    /**
     * If the directory is missing and cannot be created, outputDir becomes null and later saves
     * write nothing.
     */
    void setOutputDirectory(String sessionPath) {
        outputDir = sessionPath;

        File f = new File(outputDir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                outputDir = null;
            }
        }
    }
}
