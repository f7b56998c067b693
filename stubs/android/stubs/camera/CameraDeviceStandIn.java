/*
 * Stand-in for the camera device (not a camera): Robolectric's CameraManager gets a front camera
 * and a back camera with a flash, with the characteristics the SDK reads. Registered with
 * Robolectric in robolectric.properties; FrameSource delivers the frames.
 */
package stubs.camera;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Range;
import android.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import static org.robolectric.Shadows.shadowOf;

@Implements(CameraManager.class)
public class CameraDeviceStandIn extends ShadowCameraManager {

    public static final String FRONT_CAMERA_ID = "1";
    public static final String BACK_CAMERA_ID = "0";
    private static final Size SENSOR_SIZE = new Size(640, 480);

    private static CameraCharacteristics characteristics(int lensFacing, int sensorOrientation, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, lensFacing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(SENSOR_SIZE).build());
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {
                CameraMetadata.CONTROL_AF_MODE_OFF, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO});
        shadow.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, SENSOR_SIZE);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE,
                new Rect(0, 0, SENSOR_SIZE.getWidth(), SENSOR_SIZE.getHeight()));
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        return characteristics;
    }

    /** The cameras are added when the camera list is first asked for after each reset. */
    @Implementation
    @Override
    protected String[] getCameraIdList() throws CameraAccessException {
        // Unlike ShadowCameraManager, which lists only cameras added through addCamera, an empty
        // list here first gets a back camera (id 0, sensor at 90, flash) and a front camera (id 1,
        // 270, no flash).
        String[] ids = super.getCameraIdList();
        if (ids.length == 0) {
            addCamera(BACK_CAMERA_ID, characteristics(CameraMetadata.LENS_FACING_BACK, 90, true));
            addCamera(FRONT_CAMERA_ID, characteristics(CameraMetadata.LENS_FACING_FRONT, 270, false));
            ids = super.getCameraIdList();
        }
        return ids;
    }
}
