/*
 * Holds the settings a camera session is built with, such as identifiers, frame rate, resolution,
 * resize flag, captured-image metadata, algorithm kind and device orientation. CameraFactory sets
 * every field once through the constructor, the fields are final, and the getters only return
 * them, so a config does not change after it is built.
 */
package ai.velteren.hrv.camera;

import ai.velteren.hrv.imagemanipulation.DeviceOrientation;

import android.util.Size;

public class CameraConfig
{
    /**
     * When built by CameraFactory this is the SDK label front_camera or back_camera, not the
     * Android camera2 id; the real camera2 id is passed to CameraImpl separately.
     */
    private final String cameraId;
    private final CameraType cameraType;
    /**
     * Frame rate in frames per second; CameraFactory always passes 30 here.
     */
    private final int fps;
    private final CameraLocation cameraLocation;
    /**
     * CameraFactory stores the size after rotating it for orientation, so a portrait device gives
     * 480 x 640 rather than the sensor's 640 x 480.
     */
    private final Size frameResolution;
    private final boolean resizeImage;
    /**
     * Version number that goes with metadataTitles; CameraFactory takes both from
     * CapturedImageMetadata.
     */
    private final int metadataTitlesVersion;
    private final String metadataTitles;
    private final AlgoType algoType;
    private final DeviceOrientation deviceOrientation;

    public CameraConfig(
            String cameraId,
            CameraType cameraType,
            int fps,
            CameraLocation cameraLocation,
            Size frameResolution,
            boolean resizeImage,
            int metadataTitlesVersion,
            String metadataTitles,
            AlgoType algoType,
            DeviceOrientation deviceOrientation)

    {

        this.cameraId = cameraId;
        this.cameraType = cameraType;
        this.fps = fps;
        this.cameraLocation = cameraLocation;
        this.frameResolution = frameResolution;
        this.resizeImage = resizeImage;
        this.metadataTitlesVersion = metadataTitlesVersion;
        this.metadataTitles = metadataTitles;
        this.algoType = algoType;
        this.deviceOrientation = deviceOrientation;

    }

    public AlgoType getAlgoType()
    {
        return algoType;
    }

    public String getCameraId()
    {
        return cameraId;
    }

    public CameraLocation getCameraLocation()
    {
        return cameraLocation;
    }

    public CameraType getCameraType()
    {
        return cameraType;
    }

    public DeviceOrientation getDeviceOrientation()
    {
        return deviceOrientation;
    }

    public int getFps()
    {
        return fps;
    }

    public Size getFrameResolution()
    {
        return frameResolution;
    }

    public String getMetadataTitles()
    {
        return metadataTitles;
    }

    public int getMetadataTitlesVersion()
    {
        return metadataTitlesVersion;
    }

    public boolean isResizeImage()
    {
        return resizeImage;
    }

}
