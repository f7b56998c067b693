/*
 * Wraps a native vital-signs engine behind SdkDriver: the constructor creates a native instance
 * from the camera configs, operation mode and optional subject demographics, and keeps the
 * returned handle. start, process, finish and pollResultMessageQueue pass that handle back to
 * native code. start may first create a timestamped output folder, then begins a measurement with
 * the device clock and a small JSON of time settings. Frames go through process, queued algorithm
 * messages come out through pollResultMessageQueue, and finish returns the results for the
 * requested vital signs.
 */
package ai.velteren.hrv.driver.vitalsigns;

import ai.velteren.hrv.BuildConfig;
import ai.velteren.hrv.NativeAdapter;
import ai.velteren.hrv.Utils;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.v4.SubjectDemographic;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.camera.CameraConfig;
import ai.velteren.hrv.internal.CoreCodes;
import ai.velteren.hrv.processor.AlgoMessage;
import ai.velteren.hrv.processor.ProcessResult;
import ai.velteren.hrv.session.SessionRuntimeConfigurations;

import android.content.Context;
import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VitalSignsSdkDriver implements SdkDriver {
    private final int measurementType;
    private final SdkDriverOperationMode operationMode;
    /**
     * Opaque handle returned by native init; 0 means initialization failed, which the constructor
     * turns into an exception.
     */
    private final long nativeHandle;

    public VitalSignsSdkDriver(Context appContext, long startTime, String modelsPath, String outputFolder, List<CameraConfig> configList,
                               int measurementType, int frameHops, SdkDriverOperationMode operationMode,
                               SubjectDemographic subjectDemographic, boolean sentryEnabled) {
        this.measurementType = measurementType;
        this.operationMode = operationMode;
        // Missing demographics are sent as -1: gender becomes its enum ordinal when set, and age
        // and weight become -1.0 when the subject or the value is null.
        this.nativeHandle = init(appContext, startTime, BuildConfig.VELTEREN_FULL_SDK_VERSION, modelsPath, outputFolder, configList.toArray(new CameraConfig[0]),
                operationMode.getMode(), frameHops, subjectDemographic != null && subjectDemographic.getGender() != null ? subjectDemographic.getGender().ordinal() : -1,
                subjectDemographic != null && subjectDemographic.getAge() != null ? subjectDemographic.getAge() : -1.0,
                subjectDemographic != null && subjectDemographic.getWeight() != null ? subjectDemographic.getWeight() : -1.0,
                sentryEnabled);

        // A zero handle means native init failed, so construction aborts instead of producing a
        // driver with no native instance.
        if (this.nativeHandle == 0) {
            throw new HealthMonitorException(7000, 7001);
        }
    }

    private void createOutputFolder() throws HealthMonitorException {
        Date time = new Date();
        // Locale.US keeps the digits ASCII whatever the device locale is, and the pattern orders
        // the fields from year to second, so folder names sort by creation time.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(time);
        boolean folderCreated = create_outputs_sub_folder(dateTime);

        if (!folderCreated) {
            throw new HealthMonitorException(7000, CoreCodes.RECORDER_CODE_CANNOT_CREATE_FOLDER_ERROR);
        }
    }

    private String buildConfigJson() {
        SessionRuntimeConfigurations sessionRuntimeConfigurations = NativeAdapter.resolveSessionRuntimeConfigurations();
        JSONObject jsonObjConfigs = new JSONObject();

        // If any put throws, the remaining keys are skipped and the partly filled object is still
        // returned, so native code may receive fewer than three keys.
        try {
            jsonObjConfigs.put("DiffFromNistInSeconds", sessionRuntimeConfigurations.getNistTimeDiff());
            jsonObjConfigs.put("TimeZone", Utils.getZoneOffset());
            jsonObjConfigs.put("DaylightSavingTime", Utils.getDSTOffset());
        } catch (JSONException e) {
            // ignored
        }

        return jsonObjConfigs.toString();
    }

    private native long init(Object appContext, long startTime, String sdkVersion, String modelsPath, String outputFolder, CameraConfig[] configList,
                             int operationMode, int frameHops, int gender, double age, double weight, boolean sentryEnabled);
    private native boolean create_outputs_sub_folder(String folderName);
    private native int start_measurement(long nativeHandle, int measurementType, long timestamp, String configs);
    private native ProcessResult process(long nativeHandle, String deviceId, Bitmap image, double timestamp, String cameraJSON);
    private native VitalSignsResults finish_measuring(long nativeHandle, int readyVitalSigns);
    private native AlgoMessage poll_result_message_queue(long nativeHandle);
    private native String get_current_output_folder();

    @Override
    public void start() throws HealthMonitorException {
        // The output subfolder is created only when the mode logs or records; a session that only
        // measures creates no folder here.
        if (operationMode.isLogging() || operationMode.isRecording()) {
            createOutputFolder();
        }

        // Milliseconds since the epoch from the device clock; the DiffFromNistInSeconds entry in
        // the config JSON travels with it to the native side.
        long timeStampFromDevice = new Date().getTime();
        String configsJson = buildConfigJson();
        int code = start_measurement(this.nativeHandle, this.measurementType, timeStampFromDevice, configsJson);

        // Any non-zero native code is reported with the same 7000/7001 pair used for a failed
        // init, so the specific native code is not passed on.
        if (code != CoreCodes.NO_ERROR) {
            throw new HealthMonitorException(7000, 7001);
        }
    }

    @Override
    public ProcessResult process(String deviceId, Bitmap image, double timestamp, String cameraJSON) {
        // Returns null instead of calling native code with a zero handle; finish and
        // pollResultMessageQueue use the same guard.
        if (nativeHandle == 0) {
            return null;
        }

        // Resolves to the private native overload that takes the handle first, not to this method.
        return process(nativeHandle, deviceId, image, timestamp, cameraJSON);
    }

    @Override
    public VitalSignsResults finish(int readyVitalSigns) {
        if (nativeHandle == 0) {
            return null;
        }

        return finish_measuring(nativeHandle, readyVitalSigns);
    }

    @Override
    public AlgoMessage pollResultMessageQueue() {
        if (nativeHandle == 0) {
            return null;
        }

        return poll_result_message_queue(nativeHandle);
    }

    @Override
    public String getSessionFolder() {
        // Unlike the other native calls, this one passes no handle and has no zero-handle guard.
        return get_current_output_folder();
    }

    @Override
    public boolean isMeasuring() {
        // Reflects only the configured operation mode, not whether start has been called or has
        // succeeded.
        return operationMode.isMeasuring();
    }
}
