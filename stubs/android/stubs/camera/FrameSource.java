/*
 * Part of the camera-device stand-in: once a capture session sets a repeating request, it films
 * the images of a folder (the setting FRAMES_FOLDER_PROPERTY names it; PNG or JPEG, in name order,
 * looping) at 30 frames a second. Each frame reaches the request's ImageReader as a
 * YUV_420_888 image of the reader's size, after its capture result; the torch follows the
 * request's FLASH_MODE. A frame the reader still holds holds the next one back, so a slow
 * session loses none. Delivery stops when the session closes. Not a camera.
 */
package stubs.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class FrameSource extends ShadowCameraCaptureSessionImpl {

    /** The setting: the folder of images the cameras film. */
    public static final String FRAMES_FOLDER_PROPERTY = "camera.standin.frames";
    private static final long FRAME_NANOS = 1_000_000_000L / 30;

    @RealObject private CameraCaptureSessionImpl session;
    private ScheduledExecutorService pump;
    private volatile CaptureRequest request;
    private volatile CaptureCallback callback;
    private volatile Handler handler;
    private List<byte[][]> frames;
    private ImageReaderStandIn reader;
    private long frameNumber;
    private boolean torch;

    @Implementation
    @Override
    protected synchronized int setRepeatingRequest(CaptureRequest request, CaptureCallback callback,
                                                   Handler handler) throws CameraAccessException {
        this.request = request;
        this.callback = callback;
        this.handler = handler;
        Integer flashMode = request.get(CaptureRequest.FLASH_MODE);
        setTorch(flashMode != null && flashMode == CaptureRequest.FLASH_MODE_TORCH);
        if (pump == null) {
            for (Surface surface : request.getTargets()) {
                // A real session sends each frame to every target surface of the request; here
                // only the reader of the last target in the loop gets frames.
                reader = ReflectionHelpers.getField(surface, "this$0");
            }
            frames = loadFrames(reader.getReader().getWidth(), reader.getReader().getHeight());
            pump = Executors.newSingleThreadScheduledExecutor();
            if (!frames.isEmpty()) {
                pump.scheduleAtFixedRate(this::nextFrame, 0, FRAME_NANOS, TimeUnit.NANOSECONDS);
            }
        }
        // The sequence id is fixed at 1 for every call, where a real session returns a new id for
        // each repeating request.
        return 1;
    }

    @Implementation
    @Override
    protected void close() {
        synchronized (this) {
            if (pump != null) {
                pump.shutdownNow();
            }
            setTorch(false);
        }
        super.close();
    }

    private void setTorch(boolean on) {
        if (torch != on) {
            torch = on;
            CameraManager cameraManager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
            try {
                cameraManager.setTorchMode(session.getDevice().getId(), on);
            } catch (CameraAccessException ignored) {
            }
        }
    }

    private static <T> void copy(TotalCaptureResultBuilder result, CaptureRequest request,
                                 CaptureRequest.Key<T> from, CaptureResult.Key<T> to) {
        T value = request.get(from);
        if (value != null) {
            result.set(to, value);
        }
    }

    private synchronized void nextFrame() {
        if (reader.holdsFrame()) {
            return;
        }
        // Timestamps count delivered frames from zero, so a frame held back leaves no gap in them;
        // a real SENSOR_TIMESTAMP follows the device clock.
        long timestamp = frameNumber * FRAME_NANOS;
        byte[][] yuv = frames.get((int) (frameNumber++ % frames.size()));
        CaptureRequest request = this.request;
        // Exposure time, frame duration and sensitivity are fixed values here, whatever the
        // request or the scene, unlike a real sensor's results.
        TotalCaptureResultBuilder builder = TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
                .set(CaptureResult.SENSOR_FRAME_DURATION, FRAME_NANOS)
                .set(CaptureResult.SENSOR_EXPOSURE_TIME, FRAME_NANOS / 2)
                .set(CaptureResult.SENSOR_SENSITIVITY, 100);
        copy(builder, request, CaptureRequest.CONTROL_AE_MODE, CaptureResult.CONTROL_AE_MODE);
        copy(builder, request, CaptureRequest.CONTROL_AF_MODE, CaptureResult.CONTROL_AF_MODE);
        copy(builder, request, CaptureRequest.FLASH_MODE, CaptureResult.FLASH_MODE);
        copy(builder, request, CaptureRequest.SCALER_CROP_REGION, CaptureResult.SCALER_CROP_REGION);
        TotalCaptureResult result = builder.build();
        CaptureCallback callback = this.callback;
        // Only onCaptureCompleted is posted; a real session also calls onCaptureStarted for each
        // capture before it.
        handler.post(() -> callback.onCaptureCompleted(session, request, result));
        reader.deliver(new FrameImage(reader.getReader().getWidth(), reader.getReader().getHeight(),
                timestamp, yuv));
    }

    /** The folder's images, each scaled to width x height and turned into Y, U and V samples. */
    private static List<byte[][]> loadFrames(int width, int height) {
        List<byte[][]> frames = new ArrayList<>();
        String folder = System.getProperty(FRAMES_FOLDER_PROPERTY);
        File[] files = folder != null ? new File(folder).listFiles() : null;
        if (files == null) {
            return frames;
        }
        Arrays.sort(files);
        for (File file : files) {
            try {
                BufferedImage image = ImageIO.read(file);
                if (image != null) {
                    frames.add(toYuv(image, width, height));
                }
            } catch (IOException ignored) {
            }
        }
        return frames;
    }

    /** BT.601 full range, as JPEG uses it; U and V from the top-left pixel of each 2x2 block. */
    static byte[][] toYuv(BufferedImage image, int width, int height) {
        byte[] y = new byte[width * height];
        byte[] u = new byte[(width / 2) * (height / 2)];
        byte[] v = new byte[u.length];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int rgb = image.getRGB(column * image.getWidth() / width, row * image.getHeight() / height);
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >> 8) & 0xff;
                int b = rgb & 0xff;
                y[row * width + column] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                if (row % 2 == 0 && column % 2 == 0 && row / 2 < height / 2 && column / 2 < width / 2) {
                    int i = (row / 2) * (width / 2) + column / 2;
                    u[i] = (byte) clamp(128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
                    v[i] = (byte) clamp(128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
                }
            }
        }
        return new byte[][] {y, u, v};
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
