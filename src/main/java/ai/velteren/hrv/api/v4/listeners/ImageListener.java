/*
 * One callback per frame a session delivers.
 */
package ai.velteren.hrv.api.v4.listeners;

import ai.velteren.hrv.api.v4.imagedata.ImageData;

public interface ImageListener {
    void onImage(ImageData imageData);
}
