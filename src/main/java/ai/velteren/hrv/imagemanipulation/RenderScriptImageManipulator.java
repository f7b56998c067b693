/*
 * Adapts an ImageProcessingScript to the ImageManipulator interface. A null image returns null
 * without reaching the script. Otherwise, width, height and rotation are forwarded unchanged. It
 * is package-private, so outside code gets it through ImageManipulatorFactory.
 */
package ai.velteren.hrv.imagemanipulation;

import ai.velteren.hrv.imagemanipulation.api.ImageManipulator;
import ai.velteren.hrv.scripts.ImageProcessingScript;

import android.graphics.Bitmap;
import android.media.Image;

class RenderScriptImageManipulator implements ImageManipulator {

    private final ImageProcessingScript processingScript;

    RenderScriptImageManipulator(ImageProcessingScript script) {
        this.processingScript = script;
    }

    @Override
    public Bitmap manipulate(Image image, int width, int height, int rotation) {
        if (image == null) {
            return null;
        }
        else {
            return processingScript.process(image, width, height, rotation);
        }
    }
}
