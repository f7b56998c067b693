/*
 * Runs a developer-mode face measurement under Robolectric and prints what it produces without
 * asserting anything. Recorder.setUp is given the core's settings first, then a face session is
 * built with an image listener that samples frames and a vital-signs listener that keeps the final
 * results. The test waits for ACTIVE, starts the session, and waits until three things hold
 * together: results exist, Downloads has at least one insert, and the session folder is empty. It
 * then terminates the session and prints each Downloads entry with a trimmed view of its lines.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import ai.velteren.hrv.HealthMonitorManager;
import ai.velteren.hrv.Recorder;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.HealthMonitorSession.SessionState;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.camera.cameradata.CameraParameters;
import ai.velteren.hrv.camera.cameradata.ImageDataWithParameters;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A developer session with logs, as the native core's settings file asks for it: frames with
 * their parameters, and the measurement's logs copied to Downloads/Velteren/<session>. Prints
 * them; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperExample {

    /**
     * The fields below are volatile so the polling lambdas in measure see values written from the
     * listener callbacks.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private volatile VitalSignsResults results;
    private volatile int frames;

    @Test
    public void measure() throws Exception {
        // The settings go in before HealthMonitorManager is created, as newline-separated
        // key=value lines.
        Recorder.setUp(context, "developerSession=true\nlogResults=true\noperationMode=3\nprocessingTime=8\n");
        // No manager listener is passed here, unlike the SDK example; 20 is the processing time in
        // seconds.
        HealthMonitorSession session = new HealthMonitorManager(context, null, null)
                .createFaceSessionBuilder(context, 20)
                .withImageListener(this::onImage)
                .withVitalSignsListener(new ai.velteren.hrv.api.v4.listeners.VitalSignsListener() {
                    // Live vital signs are ignored; only the final results feed the wait below.
                    @Override public void onVitalSign(ai.velteren.hrv.api.v4.vitals.VitalSign v) { }
                    @Override public void onFinalResults(VitalSignsResults r) { results = r; }
                })
                .withStateListener((s, state) -> System.out.println("state " + state))
                .build();
        // start is called only once the session reports ACTIVE; the wait gives up after 10000 ms.
        Recorder.await(() -> session.getState() == SessionState.ACTIVE, 10000);
        session.start();
        // The logs' copy to Downloads is done once the session folder is gone.
        File sessionFolders = new File(context.getFilesDir(), "default");
        // Final results, at least one insert recorded by the shadow resolver, and no entries left
        // in the files dir's default folder must all hold at once, within 60000 ms.
        Recorder.await(() -> results != null && !shadowOf(context.getContentResolver()).getInsertStatements().isEmpty()
                && sessionFolders.list().length == 0, 60000);
        // Terminating after the wait means every copy has been inserted before the loop reads them
        // back.
        session.terminate();

        ContentResolver resolver = context.getContentResolver();
        // The shadow lists the inserts in the order they were made, and entry i is read back from
        // Downloads at id i + 1.
        List<ShadowContentResolver.InsertStatement> copies = shadowOf(resolver).getInsertStatements();
        for (int i = 0; i < copies.size(); i++) {
            System.out.println("copied to Downloads: " + copies.get(i).getContentValues());
            try (InputStream in = resolver.openInputStream(
                    Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, String.valueOf(i + 1)))) {
                // split drops trailing empty strings, so a final newline adds no empty line.
                String[] lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
                for (int line = 0; line < lines.length; line++) {
                    if (line < 4 || line >= lines.length - 2) {
                        System.out.println("  " + lines[line]);
                    } else if (line == 4) {
                        System.out.println("  ...");
                    }
                }
            }
        }
    }

    /**
     * Every frame bumps the counter, including frames without parameters.
     */
    private void onImage(ImageData imageData) {
        // One frame of each second, with its parameters.
        if (frames++ % 30 != 0 || !(imageData instanceof ImageDataWithParameters)) {
            return;
        }
        ImageDataWithParameters frame = (ImageDataWithParameters) imageData;
        // Each parameter, the angles and the RGB may be missing and are then printed as null.
        CameraParameters parameters = frame.getImageDataParameters();
        System.out.printf("frame %s: ROI %s, angles %s, mean RGB %s, ISO %s, exposure %s ns, AE mode %s,"
                        + " frame duration %s ns%n",
                frame.getClass().getSimpleName(), frame.getRoiData().getRoi(),
                frame.getImageAngles() == null ? null : frame.getImageAngles().getPitch() + "/"
                        + frame.getImageAngles().getRoll() + "/" + frame.getImageAngles().getYaw(),
                frame.getImageRgb() == null ? null : frame.getImageRgb().getRed() + "/"
                        + frame.getImageRgb().getGreen() + "/" + frame.getImageRgb().getBlue(),
                parameters.get(CameraParameters.ISO) == null ? null : parameters.get(CameraParameters.ISO).getIso(),
                parameters.get(CameraParameters.EXPOSURE) == null ? null
                        : parameters.get(CameraParameters.EXPOSURE).getExposureTime(),
                parameters.get(CameraParameters.EXPOSURE) == null ? null
                        : parameters.get(CameraParameters.EXPOSURE).getAutoExposureMode(),
                parameters.get(CameraParameters.SENSOR) == null ? null
                        : parameters.get(CameraParameters.SENSOR).getFrameDuration());
    }
}
