package ai.velteren.hrv.scripts;

import android.graphics.Bitmap;
import android.media.Image;

/**
 * Turns a camera image into an RGB bitmap, turned by the rotation in degrees.
 */
public interface ImageProcessingScript {
    Bitmap process(Image image, int width, int height, int rotation);
}
