/*
 * Stand-in for the native core library binahhrv (with binahhrv.c, the JNI side, in
 * stubs/binahhrv): the work of its native methods, done in Java. Not the real core: it finds the
 * heart beats in the mean colour of the frames' region of interest and derives heart rate, RRI,
 * mean RRI and SDNN from them.
 */
package binahhrv;

import ai.velteren.hrv.api.RRIValue;
import ai.velteren.hrv.api.v4.vitals.VitalSignHeartRate;
import ai.velteren.hrv.api.v4.vitals.VitalSignMeanRRI;
import ai.velteren.hrv.api.v4.vitals.VitalSignRRI;
import ai.velteren.hrv.api.v4.vitals.VitalSignSDNN;
import ai.velteren.hrv.api.v4.vitals.VitalSignTypes;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.camera.AlgoType;
import ai.velteren.hrv.camera.CameraConfig;
import ai.velteren.hrv.camera.CameraPresetsSettings;
import ai.velteren.hrv.driver.vitalsigns.SdkDriverOperationMode;
import ai.velteren.hrv.processor.AlgoMessage;
import ai.velteren.hrv.processor.ProcessResult;
import ai.velteren.hrv.session.SessionConfigurations;
import ai.velteren.hrv.session.SessionRuntimeConfigurations;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class NativeCore {

    /** The settings file read from the configuration folder, when there is one. */
    public static final String SETTINGS_FILE = "binahhrv.properties";
    /** Warning code of this core: the region of interest is not valid (unlit, or no finger). */
    public static final int WARNING_ROI_NOT_VALID = 3500;
    /** Seconds of signal before beats are looked for. */
    private static final double MIN_SIGNAL_SECONDS = 4.0;
    /** Mean brightness (0..255) below which a region counts as unlit. */
    private static final double MIN_BRIGHTNESS = 40.0;

    private static String configurationFolder;
    private static long nextHandle = 1;
    private static final Map<Long, Measurement> measurements = new HashMap<>();
    private static final Map<Object, Measurement> measurementsByDriver = new HashMap<>();

    private static final class Measurement {
        final boolean face;
        final String outputFolder;
        String currentFolder;
        boolean measuring;
        final List<double[]> signal = new ArrayList<>();
        final LinkedBlockingQueue<AlgoMessage> queue = new LinkedBlockingQueue<>();
        double lastHeartRateAt;
        double lastWarningAt;

        Measurement(boolean face, String outputFolder) {
            this.face = face;
            this.outputFolder = outputFolder;
            this.currentFolder = outputFolder;
        }
    }

    private NativeCore() {
    }

    private static synchronized Measurement measurement(long handle) {
        return measurements.get(handle);
    }

    public static int[] meanRgb(Bitmap bitmap) {
        double[] rgb = meanRgb(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new int[] {(int) Math.round(rgb[0]), (int) Math.round(rgb[1]), (int) Math.round(rgb[2])};
    }

    private static double[] meanRgb(Bitmap bitmap, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, left, top, width, height);
        double[] sum = new double[3];
        for (int pixel : pixels) {
            sum[0] += (pixel >> 16) & 0xff;
            sum[1] += (pixel >> 8) & 0xff;
            sum[2] += pixel & 0xff;
        }
        for (int i = 0; i < 3; i++) {
            sum[i] /= pixels.length;
        }
        return sum;
    }

    public static synchronized void setConfigurationFolder(String folder) {
        configurationFolder = folder;
    }

    /**
     * From SETTINGS_FILE in the configuration folder, keys as the getters of SessionConfigurations
     * name them (developerSession, logResults, processingTime, stopSessionOnError,
     * minimumBatteryLevel, recordingSubject, operationMode); defaults for those it lacks.
     */
    public static synchronized SessionConfigurations resolveSessionConfigurations() {
        Properties settings = new Properties();
        File file = new File(String.valueOf(configurationFolder), SETTINGS_FILE);
        if (file.isFile()) {
            try (Reader reader = new FileReader(file)) {
                settings.load(reader);
            } catch (IOException ignored) {
            }
        }
        return new SessionConfigurations(
                Boolean.parseBoolean(settings.getProperty("developerSession", "false")),
                Boolean.parseBoolean(settings.getProperty("logResults", "false")),
                Long.parseLong(settings.getProperty("processingTime", "0")),
                Boolean.parseBoolean(settings.getProperty("stopSessionOnError", "false")),
                Integer.parseInt(settings.getProperty("minimumBatteryLevel", "-1")),
                settings.getProperty("recordingSubject", "default"),
                new SdkDriverOperationMode(Integer.parseInt(settings.getProperty("operationMode",
                        String.valueOf(SdkDriverOperationMode.MEASURING)))));
    }

    /** No time server here: the device clock counts as NIST time. */
    public static SessionRuntimeConfigurations resolveSessionRuntimeConfigurations() {
        return new SessionRuntimeConfigurations(0);
    }

    /** 30 frames a second for both algorithms; the other presets are left unset. */
    public static CameraPresetsSettings resolveCameraPresets(int videoKey) {
        return new CameraPresetsSettings(null, null, null, null, 30, null, null, null);
    }

    public static synchronized long init(Object driver, String outputFolder, CameraConfig[] configs) {
        if (outputFolder == null || configs == null || configs.length == 0) {
            return 0;
        }
        Measurement measurement = new Measurement(configs[0].getAlgoType() == AlgoType.RPPG, outputFolder);
        long handle = nextHandle++;
        measurements.put(handle, measurement);
        measurementsByDriver.put(driver, measurement);
        return handle;
    }

    public static synchronized boolean createOutputsSubFolder(Object driver, String name) {
        Measurement measurement = measurementsByDriver.get(driver);
        if (measurement == null) {
            return false;
        }
        File folder = new File(measurement.outputFolder, name);
        measurement.currentFolder = folder.getPath();
        return folder.isDirectory() || folder.mkdirs();
    }

    public static synchronized String getCurrentOutputFolder(Object driver) {
        Measurement measurement = measurementsByDriver.get(driver);
        return measurement != null ? measurement.currentFolder : null;
    }

    public static int startMeasurement(long handle) {
        Measurement measurement = measurement(handle);
        if (measurement == null) {
            return -1;
        }
        synchronized (measurement) {
            measurement.signal.clear();
            measurement.queue.clear();
            measurement.lastHeartRateAt = 0;
            measurement.lastWarningAt = -1;
            measurement.measuring = true;
        }
        return 0;
    }

    /**
     * The region of interest is left, top, right, bottom: the central half of the frame for a
     * face, the whole frame for a finger. It is valid when lit and, for a finger, when red
     * dominates. While measuring, its green (face) or red (finger) mean joins the signal.
     */
    public static ProcessResult process(long handle, Bitmap image, double timestamp) {
        Measurement measurement = measurement(handle);
        if (measurement == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] roi = measurement.face
                ? new int[] {width / 4, height / 4, width - width / 4, height - height / 4}
                : new int[] {0, 0, width, height};
        double[] rgb = meanRgb(image, roi[0], roi[1], roi[2], roi[3]);
        boolean valid = (rgb[0] + rgb[1] + rgb[2]) / 3 >= MIN_BRIGHTNESS
                && (measurement.face || (rgb[0] > rgb[1] && rgb[0] > rgb[2]));
        synchronized (measurement) {
            if (measurement.measuring) {
                if (!valid && timestamp - measurement.lastWarningAt >= 1.0) {
                    measurement.lastWarningAt = timestamp;
                    measurement.queue.add(new AlgoMessage(AlgoMessage.MESSAGE_WARNING, WARNING_ROI_NOT_VALID));
                }
                measurement.signal.add(new double[] {timestamp, measurement.face ? rgb[1] : rgb[0]});
                double seconds = timestamp - measurement.signal.get(0)[0];
                if (seconds >= MIN_SIGNAL_SECONDS && timestamp - measurement.lastHeartRateAt >= 1.0) {
                    measurement.lastHeartRateAt = timestamp;
                    List<double[]> rris = findRris(measurement.signal);
                    if (!rris.isEmpty()) {
                        measurement.queue.add(new AlgoMessage(AlgoMessage.MESSAGE_HEART_RATE,
                                60000.0 / mean(rris)));
                    }
                }
            }
        }
        return new ProcessResult(roi, valid, new float[] {0f, 0f, 0f},
                new int[] {(int) Math.round(rgb[0]), (int) Math.round(rgb[1]), (int) Math.round(rgb[2])});
    }

    /**
     * Waits a little for a message, as a native queue poll would, so the caller does not spin.
     */
    public static AlgoMessage pollResultMessageQueue(long handle) {
        Measurement measurement = measurement(handle);
        if (measurement == null) {
            return null;
        }
        try {
            return measurement.queue.poll(20, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * Results for the types readyMask marks ready, from the beats of the whole signal.
     */
    public static VitalSignsResults finishMeasuring(long handle, int readyMask) {
        Measurement measurement = measurement(handle);
        if (measurement == null) {
            return null;
        }
        VitalSignsResults results = new VitalSignsResults();
        List<double[]> rris;
        synchronized (measurement) {
            measurement.measuring = false;
            rris = findRris(measurement.signal);
        }
        if (rris.size() >= 2) {
            double meanRri = mean(rris);
            double variance = 0;
            List<RRIValue> rriValues = new ArrayList<>();
            for (double[] rri : rris) {
                variance += (rri[1] - meanRri) * (rri[1] - meanRri);
                rriValues.add(new RRIValue((int) Math.round(rri[1]), rri[0]));
            }
            if ((readyMask & VitalSignTypes.HEART_RATE) != 0) {
                results.set(new VitalSignHeartRate((int) Math.round(60000.0 / meanRri)));
            }
            if ((readyMask & VitalSignTypes.RRI) != 0) {
                results.set(new VitalSignRRI(rriValues, null));
            }
            if ((readyMask & VitalSignTypes.MEAN_RRI) != 0) {
                results.set(new VitalSignMeanRRI((int) Math.round(meanRri)));
            }
            if ((readyMask & VitalSignTypes.SDNN) != 0) {
                results.set(new VitalSignSDNN((int) Math.round(Math.sqrt(variance / rris.size())), null));
            }
        }
        measurement.queue.add(new AlgoMessage(AlgoMessage.MESSAGE_DONE, null));
        return results;
    }

    private static double mean(List<double[]> rris) {
        double sum = 0;
        for (double[] rri : rris) {
            sum += rri[1];
        }
        return sum / rris.size();
    }

    /**
     * Beat-to-beat intervals as {time of the beat in s, interval in ms}. The signal, less its
     * mean over the surrounding 1.5 s, has a beat at each local maximum that stands above a
     * third of the largest swing, at least 0.33 s (180 a minute) after the previous one.
     */
    private static List<double[]> findRris(List<double[]> signal) {
        int n = signal.size();
        double[] detrended = new double[n];
        double largest = 0;
        for (int i = 0, from = 0, to = 0; i < n; i++) {
            double t = signal.get(i)[0];
            while (signal.get(from)[0] < t - 0.75) {
                from++;
            }
            while (to < n - 1 && signal.get(to + 1)[0] <= t + 0.75) {
                to++;
            }
            double sum = 0;
            for (int j = from; j <= to; j++) {
                sum += signal.get(j)[1];
            }
            detrended[i] = signal.get(i)[1] - sum / (to - from + 1);
            largest = Math.max(largest, Math.abs(detrended[i]));
        }
        List<double[]> rris = new ArrayList<>();
        double threshold = Math.max(0.25, largest / 3);
        double lastBeat = Double.NaN;
        for (int i = 1; i < n - 1; i++) {
            if (detrended[i] > threshold && detrended[i] > detrended[i - 1] && detrended[i] >= detrended[i + 1]) {
                double t = signal.get(i)[0];
                if (!Double.isNaN(lastBeat) && t - lastBeat < 0.33) {
                    continue;
                }
                if (!Double.isNaN(lastBeat)) {
                    rris.add(new double[] {t, (t - lastBeat) * 1000.0});
                }
                lastBeat = t;
            }
        }
        return rris;
    }
}
