/*
 * Bridges native code to a Flutter event stream. The constructor registers this object as the
 * channel's stream handler, and onListen and onCancel set and clear the sink. postEvent queues
 * each event onto the main looper, and the sink is checked only when the event runs there, so
 * events queued while nobody listens are dropped. Each message is a map holding the event name and
 * the payload.
 */
package ai.velteren.flutter_sdk.events;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;

public class VelterenEventChannel implements EventChannel.StreamHandler {

    private EventChannel.EventSink sink;

    protected VelterenEventChannel(BinaryMessenger messenger, String name) {
        new EventChannel(messenger, name).setStreamHandler(this);
    }

    private void sendEvent(String name, Object payload) {
        if (sink != null) {
            sink.success(new HashMap<String, Object>() {{
                put("event", name);
                put("payload", payload);
            }});
        }
    }

    protected void postEvent(String name, Object payload) {
        // Flutter expects EventSink calls on the main thread, so posting here lets emitters call
        // from any thread.
        new Handler(Looper.getMainLooper()).post(() -> sendEvent(name, payload));
    }

    @Override
    public void onCancel(Object arguments) {
        sink = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink sink) {
        this.sink = sink;
    }
}
