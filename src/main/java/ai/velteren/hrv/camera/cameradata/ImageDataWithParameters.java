/*
 * Extends the base image data with the frame's angle and RGB results and with camera parameters
 * derived from the capture metadata. The public constructor passes the bitmap and region data up
 * to ImageData, keeps the two processor results, and converts the metadata into typed entries
 * once, at construction time. The object is Parcelable: writeToParcel appends its three values
 * after the base class's data, and the Parcel constructor reads them back in that same sequence,
 * so the two methods must change together.
 */
package ai.velteren.hrv.camera.cameradata;

import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.imagedata.RoiData;
import ai.velteren.hrv.camera.CapturedImageMetadata;
import ai.velteren.hrv.processor.ImageAngles;
import ai.velteren.hrv.processor.ImageRgb;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageDataWithParameters extends ImageData {

    private final ImageAngles imageAngles;
    private final ImageRgb imageRgb;
    private final CameraParameters imageDataParameters;

    public ImageDataWithParameters(Bitmap image, RoiData roiData, CapturedImageMetadata frameMetaData,
                                   ImageAngles imageAngles, ImageRgb imageRgb) {
        super(image, roiData);
        this.imageAngles = imageAngles;
        this.imageRgb = imageRgb;
        this.imageDataParameters = buildParameters(frameMetaData);
    }

    /**
     * Groups related metadata values into eight typed entries; for example, the auto white balance
     * mode, color correction mode and channel gains become one white balance entry. A null
     * metadata object yields an empty set, so every get on it returns null. Otherwise all eight
     * keys are set, even when some of the underlying values are null.
     */
    private CameraParameters buildParameters(CapturedImageMetadata frameMetaData) {
        CameraParameters cameraParameters = new CameraParameters();

        if (frameMetaData == null) {
            return cameraParameters;
        }

        cameraParameters.setParameter(CameraParameters.WHITE_BALANCE, new WhiteBalanceData(
                frameMetaData.getAutoWhiteBalanceMode(),
                frameMetaData.getColorCorrectionMode(),
                frameMetaData.getWhiteBalance()
        ));

        cameraParameters.setParameter(CameraParameters.ISO, new IsoData(frameMetaData.getSensorSensitivity()));

        cameraParameters.setParameter(CameraParameters.EXPOSURE, new ExposureData(
                frameMetaData.getAutoExposureMode(),
                frameMetaData.getSensorExposureTime()
        ));

        cameraParameters.setParameter(CameraParameters.LUMINANCE, new LuminanceData(frameMetaData.getLuminance()));

        cameraParameters.setParameter(CameraParameters.FOCUS, new FocusData(frameMetaData.getFocusMode()));

        cameraParameters.setParameter(CameraParameters.LENS, new LensData(
                frameMetaData.getLensAperture(),
                frameMetaData.getLensFocalLength(),
                frameMetaData.getLensFocusDistance(),
                frameMetaData.getLensFocusRange()
        ));

        cameraParameters.setParameter(CameraParameters.SENSOR, new SensorData(frameMetaData.getSensorFrameDuration()));

        cameraParameters.setParameter(CameraParameters.ZOOM, new ZoomData(frameMetaData.getZoomFactor()));

        return cameraParameters;
    }

    /**
     * super(in) must run first because the base class's data sits at the front of the parcel; the
     * three reads that follow mirror the writes in writeToParcel.
     */
    protected ImageDataWithParameters(Parcel in) {
        super(in);
        imageAngles = in.readParcelable(ImageAngles.class.getClassLoader());
        imageRgb = in.readParcelable(ImageRgb.class.getClassLoader());
        this.imageDataParameters = in.readParcelable(CameraParameter.class.getClassLoader());
    }


    /**
     * Android uses this creator to rebuild instances, and arrays of them, from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ImageDataWithParameters> CREATOR = new Parcelable.Creator<ImageDataWithParameters>() {
        @Override
        public ImageDataWithParameters createFromParcel(Parcel in) {
            return new ImageDataWithParameters(in);
        }

        @Override
        public ImageDataWithParameters[] newArray(int size) {
            return new ImageDataWithParameters[size];
        }
    };

    /**
     * Returns 0 because no special contents, such as file descriptors, are flagged.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public ImageAngles getImageAngles() {
        return imageAngles;
    }

    /**
     * Returns the parameter set built in the constructor or read from the parcel, as the stored
     * object itself rather than a copy.
     */
    public CameraParameters getImageDataParameters() {
        return imageDataParameters;
    }

    public ImageRgb getImageRgb() {
        return imageRgb;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The base class's data is written first because the Parcel constructor's super(in) reads
        // it before anything else.
        super.writeToParcel(parcel, flags);
        // Same order as read by the Parcel constructor
        parcel.writeParcelable(imageAngles, flags);
        parcel.writeParcelable(imageRgb, flags);
        parcel.writeParcelable(imageDataParameters, flags);
    }
}
