/*
 * Creates the camera platform view for Flutter and links it to a view model, which may arrive
 * before or after the view is created. Only the most recently created view is kept, so
 * initViewModel reaches that view alone.
 */
package ai.velteren.flutter_sdk.camera;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;

public class VelterenCameraViewFactory extends PlatformViewFactory {

    public static final String VIEW_NAME = "plugins.velteren.ai/camera_view";

    private VelterenCameraPlatformView platformView;
    private VelterenCameraViewModel viewModel;

    public VelterenCameraViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PlatformView create(Context context, int id, Object args) {
        // With StandardMessageCodec a Dart map arrives as a HashMap; null args leave the params
        // null, which the view treats as no styling.
        HashMap<String, Object> creationParams = null;
        if (args != null) {
            creationParams = (HashMap<String, Object>) args;
        }

        platformView = new VelterenCameraPlatformView(context, id, creationParams);
        if (viewModel != null) {
            platformView.initViewModel(viewModel);
        }
        return platformView;
    }

    public void initViewModel(VelterenCameraViewModel viewModel) {
        this.viewModel = viewModel;
        if (platformView != null) {
            platformView.initViewModel(viewModel);
        }
    }
}
