/*
 * Stand-in for a TextureView's display surface (not a display): under Robolectric a TextureView
 * gets no surface, since that needs hardware rendering. Once the view is laid out, lockCanvas()
 * gives a Canvas over a bitmap of the view's size, and unlockCanvasAndPost keeps that bitmap as
 * the view's last posted frame; before layout it gives null, as a TextureView without a surface
 * does. Registered with Robolectric in robolectric.properties.
 */
package stubs.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;

@Implements(TextureView.class)
public class TextureViewStandIn extends ShadowTextureView {

    @RealObject private TextureView view;
    private Canvas canvas;
    private Bitmap surface;
    private volatile Bitmap posted;
    private volatile int postedFrames;

    @Implementation
    protected synchronized Canvas lockCanvas() {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        surface = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(surface);
        return canvas;
    }

    @Implementation
    protected synchronized void unlockCanvasAndPost(Canvas canvas) {
        if (canvas != null && canvas == this.canvas) {
            posted = surface;
            postedFrames++;
            this.canvas = null;
        }
    }

    /** The last frame posted, or null before the first. */
    public Bitmap getPosted() {
        return posted;
    }

    public int getPostedFrames() {
        return postedFrames;
    }
}
