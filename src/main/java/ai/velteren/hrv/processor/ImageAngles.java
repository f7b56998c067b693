/*
 * Carries a frame's pitch, roll and yaw across a Parcel as three floats. writeToParcel writes them
 * in that order, and CREATOR reads them back in the same order straight into the constructor.
 */
package ai.velteren.hrv.processor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Per-frame values from the native core, carried with developer frames.
 */
public class ImageAngles implements Parcelable {

    public static final Creator<ImageAngles> CREATOR = new Creator<ImageAngles>() {
        @Override
        public ImageAngles createFromParcel(Parcel in) {
            // The read order must match writeToParcel's pitch, roll, yaw; reordering only one side
            // would swap the angles.
            return new ImageAngles(in.readFloat(), in.readFloat(), in.readFloat());
        }

        @Override
        public ImageAngles[] newArray(int size) {
            return new ImageAngles[size];
        }
    };

    private final float pitch;
    private final float roll;
    private final float yaw;

    public ImageAngles(float pitch, float roll, float yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getYaw() {
        return yaw;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with createFromParcel.
        dest.writeFloat(pitch);
        dest.writeFloat(roll);
        dest.writeFloat(yaw);
    }
}
