/*
 * Immutable pair of a type code and an untyped payload. VitalSignsProcessor's result thread
 * receives these from the driver's result queue and casts the payload according to the type.
 */
package ai.velteren.hrv.processor;

public class AlgoMessage {
    /**
     * The consumer expects a Double for heart rate, breathing rate, oxygen saturation and SNR, and
     * an Integer for error and warning. It reads no payload for reset or done, and done ends its
     * loop.
     */
    public static final int MESSAGE_HEART_RATE          = 0;
    public static final int MESSAGE_BREATHING_RATE      = 1;
    public static final int MESSAGE_OXYGEN_SATURATION   = 2;
    public static final int MESSAGE_BLOOD_PRESSURE      = 3;
    public static final int MESSAGE_SNR                 = 4;
    public static final int MESSAGE_ERROR               = 5;
    public static final int MESSAGE_WARNING             = 6;
    public static final int MESSAGE_RESET               = 7;
    public static final int MESSAGE_DONE                = 8;
    private final int type;
    private final Object value;

    public AlgoMessage(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

}
