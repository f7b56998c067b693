/*
 * Stand-in for the Flutter engine, which no package registry serves: only the members the
 * plugin uses, plus EngineStandIn, which does the engine's and Dart's side. Not the engine.
 */
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's and Dart's side: holds the handlers the channels register, hands a method call to
 * its channel's handler and returns the reply, listens on an event channel, and creates platform
 * views from the registered factories.
 */
public class EngineStandIn implements BinaryMessenger, PlatformViewRegistry {

    /**
     * A method call's reply as Dart receives it: success with a result, an error, or not
     * implemented (no reply yet: null).
     */
    public static class Reply implements MethodChannel.Result {
        public volatile String kind;
        public volatile Object result;
        public volatile String errorCode;
        public volatile String errorMessage;

        @Override
        public void success(Object result) {
            this.result = result;
            kind = "success";
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            kind = "error";
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            switch (String.valueOf(kind)) {
                case "success":
                    return "success(" + result + ")";
                case "error":
                    return "error(" + errorCode + ", " + errorMessage + ")";
                default:
                    return String.valueOf(kind);
            }
        }
    }

    private final Map<String, Object> handlers = new HashMap<>();
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();

    @Override
    public synchronized void setMessageHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    @Override
    public synchronized boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return viewFactories.putIfAbsent(viewTypeId, factory) == null;
    }

    /**
     * Sends a method call on the channel, as Dart's invokeMethod does, and returns its reply; a
     * channel without a handler replies not implemented.
     */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        Object handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler instanceof MethodChannel.MethodCallHandler) {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), reply);
        } else {
            reply.notImplemented();
        }
        return reply;
    }

    /**
     * Listens on an event channel, as Dart's receiveBroadcastStream does.
     */
    public synchronized void listen(String channel, EventChannel.EventSink sink) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(null, sink);
    }

    /**
     * Creates a platform view of a registered view type, as Dart's AndroidView does.
     */
    public synchronized PlatformView createView(String viewTypeId, Context context, int viewId, Object args) {
        return viewFactories.get(viewTypeId).create(context, viewId, args);
    }
}
