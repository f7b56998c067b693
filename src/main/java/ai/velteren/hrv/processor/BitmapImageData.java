/*
 * Bundles one captured bitmap with its camera id, rotation and capture data. ProcessorBase unpacks
 * it into the driver's process call, taking the image, timestamp, camera id and metadata text from
 * it.
 */
package ai.velteren.hrv.processor;

import ai.velteren.hrv.camera.CapturedImageData;
import ai.velteren.hrv.camera.CapturedImageMetadata;
import ai.velteren.hrv.imagemanipulation.ImageRotationInfo;

import android.graphics.Bitmap;

/** Holds 1 image, and processing data */
public class BitmapImageData
{
    private final Bitmap             image;
    private final CapturedImageData capturedImageData;
    private final ImageRotationInfo  rotation;
    private final String             cameraId;

    public BitmapImageData(String cameraId, Bitmap image, CapturedImageData capturedImageData, ImageRotationInfo rotation) {
        this.cameraId = cameraId;
        this.image = image;
        this.capturedImageData = capturedImageData;
        this.rotation = rotation;
    }

    public String getCameraId() {
        return cameraId;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * A null capturedImageData yields null metadata, which ProcessorBase passes on to the driver
     * as a null metadata string.
     */
    public CapturedImageMetadata getImageMetadata() {
        return (capturedImageData != null ? capturedImageData.getCameraMetadata() : null);
    }

    public ImageRotationInfo getRotation() {
        return rotation;
    }

    /**
     * There is no null check here, so a frame sent to the driver must carry non-null
     * capturedImageData.
     */
    public double getTimestamp() {
        return capturedImageData.getTimestamp();
    }
}
