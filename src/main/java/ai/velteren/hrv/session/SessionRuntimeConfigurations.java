package ai.velteren.hrv.session;

/**
 * Values the native core resolves when a measurement starts.
 */
public class SessionRuntimeConfigurations {

    private final long nistTimeDiff;

    /**
     * @param nistTimeDiff seconds between the device clock and NIST time
     */
    public SessionRuntimeConfigurations(long nistTimeDiff) {
        this.nistTimeDiff = nistTimeDiff;
    }

    public long getNistTimeDiff() {
        return nistTimeDiff;
    }
}
