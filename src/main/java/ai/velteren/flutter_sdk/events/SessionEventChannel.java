/*
 * Publishes session events on a fixed channel name through VelterenEventChannel's posting: ROI
 * validity, errors, warnings, results, state changes and vital signs. Each emit method pairs with
 * exactly one constant in SessionEvents.
 */
package ai.velteren.flutter_sdk.events;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;

public class SessionEventChannel extends VelterenEventChannel {

    protected SessionEventChannel(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }

    public static SessionEventChannel newInstance(BinaryMessenger messenger) {
        return new SessionEventChannel(
                messenger,
                "plugins.velteren.ai/session_events"
        );
    }

    /**
     * The boolean is boxed and sent as it is, so the payload is a plain true or false rather than
     * a map.
     */
    public void emitRoiValid(boolean roiValid) {
        postEvent(SessionEvents.SESSION_ROI_VALID, roiValid);
    }

    /**
     * Error and warning payloads are String-to-Integer maps sent unchanged, and the channel codec
     * encodes them as maps.
     */
    public void emitSessionHealthMonitorError(HashMap<String, Integer> error) {
        postEvent(SessionEvents.SESSION_ERROR, error);
    }

    public void emitSessionHealthMonitorWarning(HashMap<String, Integer> warning) {
        postEvent(SessionEvents.SESSION_WARNING, warning);
    }

    public void emitSessionResults(HashMap<String, Object> results) {
        postEvent(SessionEvents.SESSION_RESULTS, results);
    }

    public void emitSessionStateChange(String stateName) {
        postEvent(SessionEvents.STATE_CHANGE, stateName);
    }

    public void emitSessionVitalSign(HashMap<String, Object> vitalSign) {
        postEvent(SessionEvents.SESSION_VITAL_SIGN, vitalSign);
    }

    /**
     * Event names sent in the event field; renaming one changes what every receiver sees.
     */
    private static class SessionEvents {
        private static final String SESSION_ROI_VALID = "session_roi_valid";
        private static final String SESSION_ERROR = "session_error";
        private static final String SESSION_WARNING = "session_warning";
        private static final String SESSION_RESULTS = "session_results";
        private static final String SESSION_VITAL_SIGN = "session_vital_sign";
        private static final String STATE_CHANGE = "state_change";
    }
}
