/*
 * Stores per-frame camera settings in a map keyed by typed parameter keys. Each public static key
 * pairs a name with the class of value it holds, so callers can set and read typed values without
 * writing casts. setParameter accepts only a value of the key's type, and that is what keeps the
 * unchecked cast in get valid. Keys compare by name alone. The whole map is written to a Parcel
 * and read back, so the settings can travel between components.
 */
package ai.velteren.hrv.camera.cameradata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CameraParameters implements Parcelable {

    /**
     * Lookups go through CameraParameterType equals and hashCode, so only a key's name decides
     * which entry is found.
     */
    private Map<CameraParameterType, Object> parameterMap;

    public static CameraParameterType<WhiteBalanceData> WHITE_BALANCE = new CameraParameterType<>(
            "white_balance", WhiteBalanceData.class);

    public static CameraParameterType<IsoData> ISO = new CameraParameterType<>(
            "iso", IsoData.class);

    public static CameraParameterType<ExposureData> EXPOSURE = new CameraParameterType<>(
            "exposure", ExposureData.class);

    public static CameraParameterType<FocusData> FOCUS = new CameraParameterType<>(
            "focus", FocusData.class);

    public static CameraParameterType<LuminanceData> LUMINANCE = new CameraParameterType<>(
            "luminance", LuminanceData.class);

    public static CameraParameterType<ZoomData> ZOOM = new CameraParameterType<>(
            "zoom", ZoomData.class);

    public static CameraParameterType<LensData> LENS = new CameraParameterType<>(
            "lens", LensData.class);

    public static CameraParameterType<SensorData> SENSOR = new CameraParameterType<>(
            "sensor", SensorData.class);

    /**
     * Returns null when no value was stored under a key with this name. Otherwise the cast to T
     * holds because setParameter only stored a value of that key's type.
     */
    public <T extends CameraParameter> T get(CameraParameterType<T> parameterType) {
        if (!parameterMap.containsKey(parameterType)) {
            return null;
        }

        return (T) parameterMap.get(parameterType);
    }

    public CameraParameters() {
        parameterMap = new HashMap<>();
    }

    /**
     * A later call with an equal key, meaning one with the same name, replaces the earlier value.
     */
    public <T extends CameraParameter> void setParameter(CameraParameterType<T> parameterType, T parameter) {
        parameterMap.put(parameterType, parameter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The keys can be written because CameraParameterType is Serializable. Each value must
        // likewise be a type that Parcel can write.
        parcel.writeMap(parameterMap);
    }

    public static final Parcelable.Creator<CameraParameters> CREATOR = new Parcelable.Creator<CameraParameters>() {
        @Override
        public CameraParameters createFromParcel(Parcel in) {
            return new CameraParameters(in);
        }

        @Override
        public CameraParameters[] newArray(int size) {
            return new CameraParameters[size];
        }
    };

    /**
     * Must read the map in the same form writeToParcel writes it, with the class loader that knows
     * the parameter classes.
     */
    protected CameraParameters(Parcel parcel) {
        parameterMap = new HashMap<>();
        parcel.readMap(parameterMap, CameraParameters.class.getClassLoader());
    }

    /**
     * Typed key whose generic parameter ties it to one value class. That class is available
     * through getType but plays no part in equality.
     */
    public static class CameraParameterType<T extends CameraParameter> implements Serializable {
        private final String name;
        private final Class<T> type;

        public CameraParameterType(String name, Class<T> type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public Class<T> getType() {
            return type;
        }

        /**
         * Checks the exact runtime class, then the name only. A key object rebuilt from a Parcel
         * is a distinct object, so this lets a static constant still find the entry stored under
         * it.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;

            CameraParameterType that = (CameraParameterType) obj;

            return name.equals(that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }
    }
}
