/*
 * Frame data that carries the parent's image and ROI references, plus a flag the camera view uses
 * to mirror and outline face frames.
 */
package ai.velteren.flutter_sdk.camera;

import ai.velteren.hrv.api.v4.imagedata.ImageData;

public class VelterenImageData extends ImageData {

    private final boolean face;

    public VelterenImageData(ImageData imageData, boolean face) {
        super(imageData.getImage(), imageData.getRoiData());
        this.face = face;
    }

    public boolean isFace() {
        return face;
    }
}
