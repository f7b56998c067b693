/*
 * Part of the camera-device stand-in: an ImageReader that hands out the frames FrameSource
 * delivers to it, newest first, instead of the planeless images Robolectric's reader has.
 */
package stubs.camera;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

@Implements(ImageReader.class)
public class ImageReaderStandIn extends ShadowImageReader {

    @RealObject private ImageReader reader;
    private Image latest;

    ImageReader getReader() {
        return reader;
    }

    /** Queues the frame in place of any not yet taken, and tells the reader's listener. */
    void deliver(Image image) {
        synchronized (this) {
            latest = image;
        }
        ImageReader.OnImageAvailableListener listener = ReflectionHelpers.getField(reader, "mListener");
        Handler handler = ReflectionHelpers.getField(reader, "mListenerHandler");
        if (listener != null && handler != null) {
            handler.post(() -> listener.onImageAvailable(reader));
        }
    }

    /** Whether a frame waits that has not been taken yet. */
    synchronized boolean holdsFrame() {
        return latest != null;
    }

    @Implementation
    protected synchronized Image acquireLatestImage() {
        Image image = latest;
        latest = null;
        return image;
    }
}
