/*
 * Relays health-monitor manager callbacks to Dart through the HealthManagerEventChannel passed in
 * at construction. Info callbacks are routed by their integer code: each handled code casts its
 * payload to the type that code carries, converts it with VelterenUtils where a map is needed, and
 * emits it through its own channel method. Errors forward only the error code, and readiness and
 * session state changes are not relayed.
 */
package ai.velteren.flutter_sdk;

import ai.velteren.flutter_sdk.events.HealthManagerEventChannel;
import ai.velteren.hrv.HealthMonitorManager;
import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;
import ai.velteren.hrv.api.HealthMonitorLicenseInfoOfflineMeasurements;
import ai.velteren.hrv.api.HealthMonitorSession;

import java.util.HashMap;

public class FlutterHealthMonitorManagerInfoListener implements HealthMonitorManager.HealthMonitorManagerInfoListener {
    private final HealthManagerEventChannel eventChannel;

    public FlutterHealthMonitorManagerInfoListener(HealthManagerEventChannel eventChannel) {
        this.eventChannel = eventChannel;
    }

    @Override
    public void onHealthManagerReady() {
        // ignore
    }

    @Override
    public void onHealthMonitorManagerInfo(int infoCodeId, Object infoData) {
        // Any code other than the three handled here falls out of the switch and emits nothing; a
        // payload whose class does not match its code would throw ClassCastException at the cast.
        switch (infoCodeId) {
            case 51000: {
                HashMap<String, Object> map = VelterenUtils.parseLicenseMeasurementCounting((HealthMonitorLicenseInfoOfflineMeasurements) infoData);
                eventChannel.emitHealthMonitorManagerMeasuring(map);
                return;
            }
            case 51001: {
                HashMap<String, Object> map = VelterenUtils.parseLicenseEnabledVitalSigns((HealthMonitorEnabledVitalSigns) infoData);
                eventChannel.emitHealthMonitorManagerInfo(map);
                return;
            }
            case 51002:
                eventChannel.emitHealthMonitorActivationId((String) infoData);
                return;
        }
    }

    @Override
    public void onHealthManagerError(int errorDomain, int errorCode) {
        // errorDomain is dropped, so Dart receives only errorCode and cannot tell domains apart.
        eventChannel.emitHealthManagerError(errorCode);
    }

    @Override
    public void onSessionStateChange(HealthMonitorSession healthMonitorSession, HealthMonitorSession.SessionState sessionState) {
        // ignore
    }
}
