package ai.velteren.hrv.processor;

import ai.velteren.hrv.HealthMonitorManager;
import ai.velteren.hrv.Utils;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.v4.SubjectDemographic;
import ai.velteren.hrv.camera.AlgoType;
import ai.velteren.hrv.camera.CameraConfig;
import ai.velteren.hrv.driver.vitalsigns.SdkDriver;
import ai.velteren.hrv.driver.vitalsigns.VitalSignsSdkDriver;
import ai.velteren.hrv.processor.api.Processor;
import ai.velteren.hrv.session.DefaultMinimalReportTimeThresholds;
import ai.velteren.hrv.session.SessionConfigurations;

import android.content.Context;

import java.io.File;
import java.util.List;

public final class ProcessorFactory {
    /**
     * The frame hop count passed to every driver; every session uses 0.
     */
    public static final int FRAME_HOPS = 0;

    private static SdkDriver createDriver(Context appContext, AlgoType algoType, List<CameraConfig> cameraConfigs, SubjectDemographic demographic, SessionConfigurations sessionConfigurations) {
        String outFolder              = createSessionFolder(appContext, sessionConfigurations.getRecordingSubject());
        // The mask depends only on whether the algorithm is RPPG.
        int    algoBitmask            = algoType == AlgoType.RPPG ? 4194303 : 1048511;
        return new VitalSignsSdkDriver(appContext, HealthMonitorManager.SDK_START_TIME, Utils.copyFromAssetManager(appContext, "models", "velteren"), outFolder, cameraConfigs, algoBitmask, FRAME_HOPS, sessionConfigurations.getOperationMode(), demographic, sessionConfigurations.isDeveloperSession());
    }

    private static String createSessionFolder(Context context, String recordingSubject) {
        // Create session folder
        File processingFolderFile = new File(context.getFilesDir() + File.separator + recordingSubject);
        // The result is ignored, so an existing folder is reused as it is.
        processingFolderFile.mkdirs();

        return processingFolderFile.getPath();
    }

    /**
     * A null demographic skips validation, and each field is checked only when set. Bounds are
     * inclusive: weight 40.0 and 200.0 pass, while 39.9 throws with 7007. Age 18.0 and 110.0 pass,
     * while 17.5 throws with 7008.
     */
    private static void validateDemographic(SubjectDemographic demographic) {
        if (demographic == null) {
            return;
        }
        Double weight = demographic.getWeight();
        if (weight != null && (weight < SubjectDemographic.MIN_WEIGHT || weight > SubjectDemographic.MAX_WEIGHT)) {
            throw new HealthMonitorException(7000, 7007);
        }
        Double age = demographic.getAge();
        if (age != null && (age < SubjectDemographic.MIN_AGE || age > SubjectDemographic.MAX_AGE)) {
            throw new HealthMonitorException(7000, 7008);
        }
    }

    public static Processor createProcessor(Context appContext, AlgoType algo, boolean processWhileIdle, List<CameraConfig> cameraConfigs, SubjectDemographic demographic, SessionConfigurations sessionConfigurations) throws HealthMonitorException {
        // Validation runs first, so invalid input creates neither a session folder nor a driver.
        validateDemographic(demographic);
        SdkDriver driver = createDriver(appContext, algo, cameraConfigs, demographic, sessionConfigurations);
        return new VitalSignsProcessor(driver, new DefaultMinimalReportTimeThresholds(), processWhileIdle);
    }
}
