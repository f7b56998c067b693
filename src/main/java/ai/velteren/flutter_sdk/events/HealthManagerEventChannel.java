/*
 * Publishes license-manager events on a fixed channel name, each as a named event whose payload is
 * the given value. VelterenEventChannel handles posting and delivery.
 */
package ai.velteren.flutter_sdk.events;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;

public class HealthManagerEventChannel extends VelterenEventChannel {

    protected HealthManagerEventChannel(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }

    public static HealthManagerEventChannel newInstance(BinaryMessenger messenger) {
        return new HealthManagerEventChannel(
                messenger,
                "plugins.velteren.ai/health_manager_events");
    }

    /**
     * A null code is posted as a null payload; no check is made here.
     */
    public void emitHealthManagerError(Integer errorCode) {
        postEvent(HealthManagerEvents.ERROR, errorCode);
    }

    public void emitHealthMonitorActivationId(String activationId) {
        postEvent(HealthManagerEvents.LICENSE_ACTIVATION_ID, activationId);
    }

    public void emitHealthMonitorManagerInfo(HashMap<String, Object> enabledVitalSigns) {
        postEvent(HealthManagerEvents.ENABLED_VITAL_SIGNS, enabledVitalSigns);
    }

    public void emitHealthMonitorManagerMeasuring(HashMap<String, Object> offlineMeasurements) {
        postEvent(HealthManagerEvents.OFFLINE_MEASUREMENTS, offlineMeasurements);
    }

    /**
     * These strings travel as the event field of each message, so any receiver that tells events
     * apart by name must use the same values.
     */
    private static class HealthManagerEvents {
        private static final String ERROR = "error";
        private static final String LICENSE_ACTIVATION_ID = "license_activation_id";
        private static final String ENABLED_VITAL_SIGNS = "enabled_vital_signs";
        private static final String OFFLINE_MEASUREMENTS = "offline_measurements";
    }
}
