/*
 * Picks a camera2 device for a measurement and wraps it in a CameraImpl. The create method asks
 * NativeAdapter for preset settings by algorithm kind, with the back camera mapped to PPG and the
 * front camera to RPPG. It then finds a camera by lens facing, an exact fixed frame-rate range and
 * an optional flash, requires a 640 x 480 output size, and reads the sensor rotation. Any lookup
 * that comes back empty makes create throw HealthMonitorException, so a returned Camera always has
 * a matched id and resolution.
 */
package ai.velteren.hrv.camera;

import ai.velteren.hrv.NativeAdapter;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.camera.api.Camera;
import ai.velteren.hrv.imagemanipulation.DeviceOrientation;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

/**
 * A helper factory class for building the internal Android {@link Camera} object.
 */
public abstract class CameraFactory {

    //region Constants
    public static final String FRONT_CAMERA_SDK_ID = "front_camera";
    public static final String BACK_CAMERA_SDK_ID = "back_camera";

    /**
     * Integer algorithm codes passed to NativeAdapter; create maps the back camera to 0 and the
     * front camera to 1.
     */
    public static final int ALGO_TYPE_PPG = 0;
    public static final int ALGO_TYPE_RPPG = 1;

    //endregion

    //region Private Methods

    private static Size findFrameResolution(CameraManager manager, String cameraId) {
        // Returns the first SurfaceTexture output size that is exactly 640 x 480. It returns null
        // when no size matches or the lookup fails; a camera offering only 1280 x 720 yields null.
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // With assertions disabled this line does nothing, and a null map throws
            // NullPointerException on the next line, which the catch turns into a null result.
            assert streamConfigurationMap != null;
            Size[] sizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);

            // Must be 640 X 480.
            int desiredWidth = 640;
            int desiredHeight = 480;

            for (Size size : sizes) {
                if (size.getHeight() == desiredHeight && size.getWidth() == desiredWidth) {
                    return size;
                }
            }

        } catch (CameraAccessException | NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the first camera whose lens faces the requested way, offers a fixed [fps, fps]
     * auto-exposure range and, when needFlash is set, has a flash. It returns null when no camera
     * passes the facing and frame-rate checks, throws codes (0, 6) when some pass but none has a
     * flash, and throws (1000, 1002) when camera2 access fails.
     */
    private static String findCameraId(CameraManager manager, CameraLocation desiredCameraLocation, boolean needFlash, int desiredFps)
            throws HealthMonitorException {
        try {
            String[] cameraIdList = manager.getCameraIdList();

            if (cameraIdList.length == 0) {
                throw new HealthMonitorException(1000, 1001);
            }

            int desiredLensFacing = desiredCameraLocation == CameraLocation.BACK ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;

            boolean foundCameraWithFps = false;

            for (String cameraId : cameraIdList) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);

                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);

                // Facing and frame rate are checked first, so foundCameraWithFps is set only for
                // cameras that can fail on the flash test alone.
                if (lensFacing == null || !lensFacing.equals(desiredLensFacing) || !supportsFpsRange(characteristics, desiredFps)) {
                    continue;
                }

                foundCameraWithFps = true;

                // Short-circuit evaluation means the flash characteristic is read only when
                // needFlash is true.
                if (!needFlash || characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                    return cameraId;
                }
            }

            // A matching camera exists, but none of them has a flash.
            if (foundCameraWithFps) {
                throw new HealthMonitorException(0, 6);
            }

        } catch (CameraAccessException e) {
            throw new HealthMonitorException(1000, 1002);
        }

        return null;
    }

    /**
     * Returns SENSOR_ORIENTATION in degrees. If the characteristic is absent, unboxing null throws
     * NullPointerException and the catch falls back to 0.
     */
    private static int getSensorOrientation(CameraManager manager, String cameraId) {
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            return characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (CameraAccessException | NullPointerException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Only a range whose lower and upper bounds both equal fps counts: for fps 30, [30, 30]
     * matches but [15, 30] does not, so cameras with only variable ranges are skipped.
     */
    private static boolean supportsFpsRange(CameraCharacteristics characteristics, int fps) {
        Range<Integer>[] aeFpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);

        for (Range<Integer> aeFpsRange : aeFpsRanges) {
            if (aeFpsRange.getLower() == fps && aeFpsRange.getUpper() == fps) {
                return true;
            }
        }

        return false;
    }

    //endregion

    //region Interface Method

    /**
     * Creates a custom {@link Camera} using the given inputs.
     *
     * @param context         - The activity contexts.
     * @param cameraLocation  - The location of the camera to open.
     * @param needFlash       - Should need flash.
     * @param resize          - Should resize the image
     * @param deviceOrientation - Your camera orientation
     * @return The custom {@link Camera} built with the given inputs.
     * @throws HealthMonitorException Thrown if no suitable camera can be opened.
     */
    public static Camera create(Context context, CameraLocation cameraLocation,
                                boolean needFlash, boolean resize, DeviceOrientation deviceOrientation)
            throws HealthMonitorException {
        // A missing CameraManager throws the same (1000, 1001) codes that create uses for a
        // missing camera or a missing resolution.
        CameraManager cameraManager = context.getSystemService(CameraManager.class);

        if (cameraManager == null) {
            throw new HealthMonitorException(1000, 1001);
        }

        // The preset's fps, not the 30 stored in the config, is what camera selection in
        // findCameraId must match.
        int algoType = cameraLocation == CameraLocation.BACK ? ALGO_TYPE_PPG : ALGO_TYPE_RPPG;
        final CameraPresetsSettings cameraPresetSettings = NativeAdapter.resolveCameraPresetSettings(algoType);
        String cameraId = findCameraId(cameraManager, cameraLocation, needFlash, cameraPresetSettings.getFps());

        if (cameraId == null) {
            throw new HealthMonitorException(1000, 1001);
        }

        Size resolution = findFrameResolution(cameraManager, cameraId);

        if (resolution == null) {
            throw new HealthMonitorException(1000, 1001);
        }

        int sensorOrientation = getSensorOrientation(cameraManager, cameraId);

        Size rotatedResolution;

        // Portrait orientations swap width and height, so 640 x 480 becomes 480 x 640; landscape
        // keeps the sensor size.
        if (deviceOrientation == DeviceOrientation.PORTRAIT || deviceOrientation == DeviceOrientation.PORTRAIT_UPSIDE_DOWN) {
            rotatedResolution = new Size(resolution.getHeight(), resolution.getWidth());
        } else {
            rotatedResolution = resolution;
        }

        // The config gets the SDK label and a fixed 30 fps. The camera2 id, rotated resolution,
        // sensor orientation and preset settings go straight to CameraImpl instead.
        CameraConfig cameraConfig = new CameraConfig(
                cameraLocation == CameraLocation.BACK ? BACK_CAMERA_SDK_ID : FRONT_CAMERA_SDK_ID,
                CameraType.RGB,
                30,
                cameraLocation,
                rotatedResolution,
                resize,
                CapturedImageMetadata.version,
                CapturedImageMetadata.titles,
                cameraLocation == CameraLocation.BACK ? AlgoType.PPG : AlgoType.RPPG,
                deviceOrientation);

        return new CameraImpl(context, cameraConfig, cameraId, rotatedResolution, sensorOrientation, cameraPresetSettings);
    }

    //endregion
}
