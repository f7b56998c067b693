/*
 * Draws frames onto the texture surface as the view model pushes them. For each frame, drawFrame
 * paints the face outline into the frame's bitmap, mirrors the canvas for face frames and scales
 * the bitmap to fill the view. onSessionState hides the view when a session terminates, and the
 * next frame makes it visible again. The outline colour, stroke and visibility are plain fields
 * read on every frame, so a setter change takes effect from the next frame.
 */
package ai.velteren.flutter_sdk.camera;

import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.v4.imagedata.RoiData;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * TextureView that draws frames pushed by a VelterenCameraViewModel, mirrored for face frames and
 * optionally with the face region outlined.
 */
public class VelterenCameraView extends TextureView implements VelterenCameraViewModel.VelterenCameraViewModelListener {

    private VelterenCameraViewModel viewModel;

    private String faceRectColor;
    private boolean hideFaceRect = false;
    /**
     * Stroke width in bitmap pixels, because the outline is drawn into the frame bitmap before it
     * is scaled.
     */
    private float faceRectStroke = 12;

    public VelterenCameraView(@NonNull Context context) { super(context); }
    public VelterenCameraView(@NonNull Context context, @Nullable AttributeSet attrs) { super(context, attrs); }
    public VelterenCameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public VelterenCameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); }

    /**
     * Maps x to width - x: preScale flips about the left edge and postTranslate shifts the result
     * back into view. With a width of 1080, x 0 lands at 1080 and x 1080 lands at 0. setMatrix
     * replaces any earlier canvas matrix.
     */
    private void mirrorCanvas(Canvas canvas) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        matrix.postTranslate(canvas.getWidth(), 0);
        canvas.setMatrix(matrix);
    }

    /**
     * Scales the image by the larger of the two view/image ratios so it fills the view, then
     * centres it by pushing the overflow equally past both edges. Example: a 1080x1920 view and a
     * 640x480 image give ratios 1.6875 and 4. The scaled width of 2560 leaves 1480 over, so left
     * is -740 and right is 1820. The height fits exactly, giving Rect(-740, 0, 1820, 1920).
     */
    private Rect computeDestRect(Bitmap image) {
        int width = getWidth();
        int height = getHeight();
        float horizontalRatio = (float) width / image.getWidth();
        float verticalRatio = (float) height / image.getHeight();
        float bigRatio = Math.max(horizontalRatio, verticalRatio);
        float missingWidth = (float) width * bigRatio / horizontalRatio - (float) width;
        int left = (int)(-1 * Math.abs(missingWidth) / 2);
        int right = (int) (Math.abs(missingWidth) / 2);
        float missingHeight = (float) height * bigRatio / verticalRatio - (float) height;
        int top = (int) (-1 * Math.abs(missingHeight) / 2);
        int bottom = (int) (Math.abs(missingHeight) / 2);

        return new Rect(left, top, getWidth() + right, getBottom() - getTop() + bottom);
    }

    private void drawFrame(VelterenImageData imageData) {
        Bitmap image = imageData.getImage();
        if (image == null) return;

        // Restores visibility after handleSessionState set alpha to 0 on termination.
        this.setAlpha(1f);

        // lockCanvas returns null while the surface is unavailable, and the frame is then dropped.
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            if (imageData.isFace()) mirrorCanvas(canvas);

            RoiData roiData = imageData.getRoiData();
            RectF roi = roiData.getRoi();
            // The outline is painted into the bitmap itself, so it must happen before drawBitmap
            // to appear in this frame. Its coordinates are in bitmap pixels, not view pixels, and
            // it is mirrored along with the frame.
            if (imageData.isFace() && roi != null && !hideFaceRect && roiData.isRoiValid())
                drawFaceRect(image, roi);

            canvas.drawBitmap(image, null, computeDestRect(image), null);

            unlockCanvasAndPost(canvas);
        }
    }

    private void handleSessionState(HealthMonitorSession.SessionState state) {
        if (HealthMonitorSession.SessionState.TERMINATED == state) this.setAlpha(0f);
    }

    private void drawFaceRect(Bitmap bitmap, RectF r) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(faceRectStroke);
        paint.setColor(getRectColor());
        paint.setStrokeJoin(Paint.Join.MITER);

        Path p = new Path();
        p.addRect(r, Path.Direction.CW);
        canvas.drawPath(p, paint);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
     * colour surfaces during drawing.
     */
    private int getRectColor() {
        if (faceRectColor != null) {
            return Color.parseColor(faceRectColor);
        }
        else {
            return getResources().getColor(android.R.color.holo_blue_light, null);
        }
    }

    public void disposeViewModel() {
        viewModel.setListener(null);
        viewModel = null;
    }

    /**
     * Only the first view model is kept; a later call registers this view again with the held one
     * and ignores the argument.
     */
    public void initViewModel(VelterenCameraViewModel viewModel) {
        if (this.viewModel == null) this.viewModel = viewModel;
        this.viewModel.setListener(this);
    }

    @Override
    public void onImageData(VelterenImageData imageData) {
        drawFrame(imageData);
    }

    @Override
    public void onSessionState(HealthMonitorSession.SessionState state) {
        handleSessionState(state);
    }

    public void setFaceRectColor(String faceRectColor) {
        this.faceRectColor = faceRectColor;
    }

    public void setFaceRectStroke(float faceRectStroke) {
        this.faceRectStroke = faceRectStroke;
    }

    public void setHideFaceRect(boolean hideFaceRect) {
        this.hideFaceRect = hideFaceRect;
    }
}
