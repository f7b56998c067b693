package ai.velteren.hrv.imagemanipulation.api;

import android.graphics.Bitmap;
import android.media.Image;

/**
 * Interface to convert images to bitmap
 *
 */
public interface ImageManipulator {

    /**
     * Process to manipulate the Image.
     * @param image          source image
     * @param outputWidth    width of the resulting bitmap
     * @param outputHeight   height of the resulting bitmap
     * @param rotation       output rotation
     * @return manipulated {@link Bitmap}
     */
    Bitmap manipulate(Image image, int outputWidth, int outputHeight, int rotation);
}
