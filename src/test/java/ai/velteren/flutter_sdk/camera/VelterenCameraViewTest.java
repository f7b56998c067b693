package ai.velteren.flutter_sdk.camera;

import static org.junit.Assert.assertEquals;

import ai.velteren.hrv.api.HealthMonitorSession.SessionState;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.imagedata.RoiData;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.util.HashMap;

import stubs.display.TextureViewStandIn;

/**
 * Reads the pixels the camera view posts, so it runs in Robolectric's native graphics mode; it
 * keeps clear of HealthMonitorManager and the native core, which that mode's class loader cannot
 * load a second time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VelterenCameraViewTest {

    // An 80x40 view fills itself with a 40x40 frame scaled twice, cropping 20 rows at top and
    // bottom: view pixel (x, y) shows frame pixel (x / 2, (y + 20) / 2), or (40 - x / 2, ...)
    // mirrored.
    private static final RectF ROI = new RectF(4, 14, 14, 26);

    private final VelterenCameraViewModel viewModel = new VelterenCameraViewModel();
    private View view;

    private void createView(boolean hideFaceRect) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("faceRectColor", "#FF00FF00");
        params.put("faceRectStroke", 4.0);
        params.put("hideFaceRect", hideFaceRect);
        VelterenCameraViewFactory factory = new VelterenCameraViewFactory();
        factory.initViewModel(viewModel);
        view = factory.create(RuntimeEnvironment.getApplication(), 1, params).getView();
        view.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 80, 40);
    }

    /** Pushes a frame, red on its left half and blue on its right, and returns what was posted. */
    private Bitmap show(boolean face, boolean roiValid) {
        Bitmap frame = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        Canvas right = new Canvas(frame);
        right.clipRect(20, 0, 40, 40);
        right.drawColor(Color.BLUE);
        viewModel.setImageData(new VelterenImageData(new ImageData(frame, new RoiData(new RectF(ROI), roiValid)), face));
        return ((TextureViewStandIn) Shadow.extract(view)).getPosted();
    }

    @Test
    public void faceFramesAreMirroredAndScaledToFillWithTheFaceRectangle() {
        createView(false);
        Bitmap posted = show(true, true);
        assertEquals(80, posted.getWidth());
        assertEquals(Color.BLUE, posted.getPixel(10, 20));
        assertEquals(Color.RED, posted.getPixel(62, 20));
        // The rectangle's left edge, frame x 4, lands at view x 72 once mirrored.
        assertEquals(Color.GREEN, posted.getPixel(72, 20));
        assertEquals(Color.RED, posted.getPixel(72, 2));

        assertEquals(Color.RED, show(true, false).getPixel(72, 20));

        viewModel.setSessionState(SessionState.TERMINATED);
        assertEquals(0f, view.getAlpha(), 0f);
    }

    @Test
    public void fingerFramesAreNotMirroredAndHideFaceRectLeavesTheRectangleOut() {
        createView(true);
        Bitmap finger = show(false, true);
        assertEquals(Color.RED, finger.getPixel(10, 20));
        assertEquals(Color.BLUE, finger.getPixel(72, 20));

        assertEquals(Color.RED, show(true, true).getPixel(72, 20));
    }
}
