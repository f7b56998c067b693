/*
 * A Parcelable frame that pairs a bitmap with its RoiData. writeToParcel writes the image and then
 * the region, the Parcel constructor reads them back in that order, and CREATOR calls that
 * constructor to rebuild instances.
 */
package ai.velteren.hrv.api.v4.imagedata;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One frame of a session, turned upright, with its region of interest.
 */
public class ImageData implements Parcelable {

  /**
   * Parcelable looks up this static field to rebuild instances and arrays from a parcel.
   */
  public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
    @Override
    public ImageData createFromParcel(Parcel in) {
      return new ImageData(in);
    }

    @Override
    public ImageData[] newArray(int size) {
      return new ImageData[size];
    }
  };

  private final Bitmap image;
  private final RoiData roiData;

  public ImageData(Bitmap image, RoiData roiData) {
    this.image = image;
    this.roiData = roiData;
  }

  /**
   * Reads the fields in the order writeToParcel writes them.
   */
  protected ImageData(Parcel in) {
    image = in.readParcelable(Bitmap.class.getClassLoader());
    roiData = in.readParcelable(RoiData.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    // Zero: the contents carry no file descriptors.
    return 0;
  }

  public Bitmap getImage() {
    return image;
  }

  public RoiData getRoiData() {
    return roiData;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Swapping these two writes without swapping the two reads in the Parcel constructor would
    // break the round trip.
    dest.writeParcelable(image, flags);
    dest.writeParcelable(roiData, flags);
  }
}
