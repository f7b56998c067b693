/*
 * Carries a frame's red, green and blue values across a Parcel as three ints. writeToParcel writes
 * them in that order, and CREATOR reads them back in the same order into the constructor.
 */
package ai.velteren.hrv.processor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Per-frame values from the native core, carried with developer frames.
 */
public class ImageRgb implements Parcelable {

    public static final Creator<ImageRgb> CREATOR = new Creator<ImageRgb>() {
        @Override
        public ImageRgb createFromParcel(Parcel in) {
            // The read order must match writeToParcel's red, green, blue, or the channels come
            // back swapped.
            return new ImageRgb(in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public ImageRgb[] newArray(int size) {
            return new ImageRgb[size];
        }
    };

    private final int red;
    private final int green;
    private final int blue;

    public ImageRgb(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with createFromParcel.
        dest.writeInt(red);
        dest.writeInt(green);
        dest.writeInt(blue);
    }
}
