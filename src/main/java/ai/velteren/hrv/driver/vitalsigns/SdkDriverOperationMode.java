package ai.velteren.hrv.driver.vitalsigns;

/**
 * What the native core does with a session, as a mask: measuring, logging, recording.
 */
public class SdkDriverOperationMode {

    // One bit each, in the order of the getters.
    public static final int MEASURING = 1;
    public static final int LOGGING = 2;
    public static final int RECORDING = 4;

    private final int mode;

    public SdkDriverOperationMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public boolean isMeasuring() {
        return (mode & MEASURING) != 0;
    }

    public boolean isLogging() {
        return (mode & LOGGING) != 0;
    }

    public boolean isRecording() {
        return (mode & RECORDING) != 0;
    }
}
