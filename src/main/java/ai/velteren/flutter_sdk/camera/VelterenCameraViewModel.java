/*
 * Relays frames and session states to at most one listener. setListener replaces the listener and
 * null detaches it; while none is set, both setters drop their input. Calls run on the caller's
 * thread.
 */
package ai.velteren.flutter_sdk.camera;

import ai.velteren.hrv.api.HealthMonitorSession;

public class VelterenCameraViewModel {

    public interface VelterenCameraViewModelListener {
        void onImageData(VelterenImageData imageData);

        void onSessionState(HealthMonitorSession.SessionState state);
    }

    private VelterenCameraViewModelListener listener;

    public void setImageData(VelterenImageData imageData) {
        if(listener != null) {
            listener.onImageData(imageData);
        }
    }

    public void setListener(VelterenCameraViewModelListener listener) {
        this.listener = listener;
    }

    public void setSessionState(HealthMonitorSession.SessionState state) {
        if(listener != null) {
            listener.onSessionState(state);
        }
    }
}
