/*
 * Builds the dispatcher that hands session callbacks to the listeners. It starts a dedicated
 * HandlerThread and binds a MessageHandler to that thread's looper, so listener calls run on that
 * thread rather than on the caller's.
 */
package ai.velteren.hrv.dispatcher;

import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;

import android.os.HandlerThread;

public class MessageDispatcherFactory {

    public static SessionMessageDispatcher create(VitalSignsListener vitalSignsListener,
                                                  ImageListener imageListener,
                                                  AlertsListener alertsListener,
                                                  boolean deliverSevereAlerts) {
        HandlerThread handlerThread = new HandlerThread("MessageHandlingThread");
        // getLooper() only yields a usable looper after start(). MessageHandler.close() later
        // quits this looper, which ends the thread.
        handlerThread.start();
        return new MessageHandler(handlerThread.getLooper(),
                vitalSignsListener,
                imageListener,
                alertsListener,
                deliverSevereAlerts);
    }
}
