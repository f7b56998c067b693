/*
 * Integer status codes used between the driver and native code. start_measurement's result is
 * compared with NO_ERROR. RECORDER_CODE_CANNOT_CREATE_FOLDER_ERROR is raised when creating the
 * output folder fails.
 */
package ai.velteren.hrv.internal;

public class CoreCodes {
    public static final int NO_ERROR = 0;

    public static final int IMAGE_PRE_PROCESS_SUCCESS = 41000;
    public static final int IMAGE_PRE_PROCESS_UNSUPPORTED_ORIENTATION = 41001;
    public static final int LICENSE_CODE_TOKEN_WILL_EXPIRE_SOON_ERROR = 2019;
    public static final int LICENSE_CODE_SDK_VERSION_MISSING_ERROR = 2040;

    public static final int RECORDER_CODE_CANNOT_CREATE_FOLDER_ERROR = 5001;
    public static final int RECORDER_CODE_CANNOT_CREATE_FILE_ERROR = 5002;
    public static final int RECORDER_CODE_CANNOT_WRITE_TO_FILE_ERROR = 5003;
}
