/*
 * Wraps a VelterenCameraView so Flutter can host it as a platform view. The constructor applies
 * any styling values sent at creation, and getView returns that same camera view each time.
 * dispose detaches the view from its view model, and the factory can attach a view model later
 * through initViewModel.
 */
package ai.velteren.flutter_sdk.camera;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class VelterenCameraPlatformView implements PlatformView {

    private final VelterenCameraView cameraView;

    public VelterenCameraPlatformView(Context context, int id, Map<String, Object> creationParams) {
        cameraView = new VelterenCameraView(context);
        if (creationParams != null) {
            String faceRectColor = (String) creationParams.get("faceRectColor");
            if (faceRectColor != null) {
                cameraView.setFaceRectColor(faceRectColor);
            }

            Boolean hideFaceRect = (Boolean) creationParams.get("hideFaceRect");
            if (hideFaceRect != null) {
                cameraView.setHideFaceRect(hideFaceRect);
            }

            // StandardMessageCodec decodes a Dart double as Double, so the stroke must be sent as
            // a double; an integer arrives as another boxed type and would fail this cast.
            Double faceRectStroke = (Double) creationParams.get("faceRectStroke");
            if (faceRectStroke != null) {
                cameraView.setFaceRectStroke(faceRectStroke.floatValue());
            }
        }
    }

    @Override
    public void dispose() { cameraView.disposeViewModel(); }

    @Override
    public View getView() {
        return cameraView;
    }

    public void initViewModel(VelterenCameraViewModel viewModel) {
        cameraView.initViewModel(viewModel);
    }
}
