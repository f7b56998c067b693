/*
 * Immutable holder for one double, set in the constructor and returned by getSNR.
 */
package ai.velteren.hrv.session;

public class SNRData {

    private final double snr;

    public SNRData(double snr) {
        this.snr = snr;
    }

    public double getSNR() {
        return snr;
    }
}
