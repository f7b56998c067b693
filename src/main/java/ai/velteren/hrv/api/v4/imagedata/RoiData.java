package ai.velteren.hrv.api.v4.imagedata;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A data structure class containing the information about the facial region of interest along with the flag that indicates the validity
 * of this region.
 */
public class RoiData implements Parcelable {

  /**
   * A static Creator for creating a RoiData object from a Parcel.
   */
  public static final Creator<RoiData> CREATOR = new Creator<RoiData>() {
    @Override
    public RoiData createFromParcel(Parcel in) {
      // Delegates to the Parcel constructor, which reads the fields in the order writeToParcel
      // writes them.
      return new RoiData(in);
    }

    @Override
    public RoiData[] newArray(int size) {
      return new RoiData[size];
    }
  };

  private final RectF roi;
  private final boolean roiValid;

  /**
   * Instantiates a new Roi data object.
   *
   * @param roi      - The facial region of interest.
   * @param roiValid - Whether the region of interest is valid.
   */
  public RoiData(RectF roi, boolean roiValid) {
    this.roi = roi;
    this.roiValid = roiValid;
  }

  /**
   * Definition of a Parcelable constructor.
   *
   * @param in The Parcel object that is being de-serialized.
   */
  protected RoiData(Parcel in) {
    // The read order must match writeToParcel: the RectF first, then one byte for the flag.
    // Reordering either side misreads the parcel.
    roi = in.readParcelable(RectF.class.getClassLoader());
    // Any nonzero byte counts as valid. writeToParcel only ever writes 1 or 0.
    roiValid = in.readByte() != 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Gets the facial ROI.
   *
   * @return The facial ROI.
   */
  public RectF getRoi() {
    return roi;
  }

  /**
   * Gets the validity of the current ROI.
   *
   * @return true if the ROI is valid, false otherwise.
   */
  public boolean isRoiValid() {
    return roiValid;
  }

  /**
   * Definition of a Parcelable write.
   *
   * @param dest  The Parcel object to which the instance is written.
   * @param flags The flags to use when writing the instance.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here defines the parcel format. Keep it in step with RoiData(Parcel).
    dest.writeParcelable(roi, flags);
    dest.writeByte((byte) (roiValid ? 1 : 0));
  }
}
