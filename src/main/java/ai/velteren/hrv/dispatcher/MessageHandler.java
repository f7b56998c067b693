/*
 * Moves session callbacks onto the looper thread it is bound to. Each callback wraps its payload
 * in a Message tagged with a what code, and handleMessage unpacks it on that thread and calls the
 * matching listener method. Unless deliverSevereAlerts is set, alerts with code 40000 or higher
 * are filtered out before they are queued. Null alerts and null images are never queued, and
 * measurement start and stop queue nothing. close() drops queued messages and stops the looper.
 */
package ai.velteren.hrv.dispatcher;

import ai.velteren.hrv.api.v4.alerts.AlertData;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler implements SessionMessageDispatcher {

    /**
     * Each code must be unique, because handleMessage picks the listener method by this value and
     * casts obj to the matching type.
     */
    private static final int WHAT_VITAL_SIGNS = 1;
    private static final int WHAT_VITAL_SIGNS_RESULTS = 2;
    private static final int WHAT_IMAGE_DATA = 400;
    private static final int WHAT_SESSION_ERROR = 1001;
    private static final int WHAT_SESSION_WARNING = 1002;

    private final VitalSignsListener vitalSignsListener;
    private final ImageListener imageListener;
    private final AlertsListener alertsListener;
    private final boolean deliverSevereAlerts;

    MessageHandler(Looper looper,
                   VitalSignsListener vitalSignsListener,
                   ImageListener imageListener,
                   AlertsListener alertsListener,
                   boolean deliverSevereAlerts) {
        super(looper);
        this.vitalSignsListener = vitalSignsListener;
        this.imageListener = imageListener;
        this.alertsListener = alertsListener;
        this.deliverSevereAlerts = deliverSevereAlerts;
    }

    /**
     * Message.obtain() reuses a pooled Message. sendMessage appends it to this handler's queue, so
     * payloads reach listeners in the order the callbacks were made.
     */
    private void sendPayload(int what, Object payload) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = payload;
        sendMessage(message);
    }

    /**
     * For example, code 40001 is dropped when deliverSevereAlerts is false, while 39999 always
     * passes. With the flag true, nothing is dropped.
     */
    private boolean isDropped(AlertData alert) {
        return alert.getCode() >= 40000 && !deliverSevereAlerts;
    }

    /**
     * Pending messages that have not yet been delivered are discarded and never reach the
     * listeners, and the handler's thread ends.
     */
    @Override
    public void close() {
        removeCallbacksAndMessages(null);
        // After the looper quits, sendMessage returns false and any later callback is not
        // delivered.
        getLooper().quitSafely();
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Unknown what codes match no case and are ignored. A null listener means the message is
        // consumed without any call.
        switch (message.what) {
            case WHAT_VITAL_SIGNS:
                if (vitalSignsListener != null) {
                    vitalSignsListener.onVitalSign((VitalSign) message.obj);
                }
                break;
            case WHAT_VITAL_SIGNS_RESULTS:
                if (vitalSignsListener != null) {
                    vitalSignsListener.onFinalResults((VitalSignsResults) message.obj);
                }
                break;
            case WHAT_IMAGE_DATA:
                if (imageListener != null) {
                    imageListener.onImage((ImageData) message.obj);
                }
                break;
            case WHAT_SESSION_ERROR:
                if (alertsListener != null) {
                    alertsListener.onError((ErrorData) message.obj);
                }
                break;
            case WHAT_SESSION_WARNING:
                if (alertsListener != null) {
                    alertsListener.onWarning((WarningData) message.obj);
                }
                break;
        }
    }

    @Override
    public void onFinalResults(VitalSignsResults results) {
        sendPayload(WHAT_VITAL_SIGNS_RESULTS, results);
    }

    @Override
    public void onImageAvailable(ImageData imageData) {
        // Images are checked for null, but vital signs and final results are queued even when null
        // and reach the listener as null.
        if (imageData == null) return;

        Message message = Message.obtain();
        message.what = WHAT_IMAGE_DATA;
        message.obj = imageData;
        sendMessage(message);
    }

    /**
     * Start and stop carry nothing for the listeners, so nothing is queued.
     */
    @Override
    public void onMeasurementStop() {
    }

    @Override
    public void onMeasuringStart(String sessionFolderPath) {
    }

    @Override
    public void onSessionError(ErrorData error, boolean isMandatoryErrorEnabled) {
        if (error != null && !isDropped(error)) sendPayload(WHAT_SESSION_ERROR, error);
    }

    @Override
    public void onSessionWarning(WarningData warning) {
        if (warning != null && !isDropped(warning)) sendPayload(WHAT_SESSION_WARNING, warning);
    }

    @Override
    public void onVitalSign(VitalSign vitalSign) {
        sendPayload(WHAT_VITAL_SIGNS, vitalSign);
    }
}
