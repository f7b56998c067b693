/*
 * Stand-in for the Flutter engine, which no package registry serves: only the members the
 * plugin uses, plus EngineStandIn, which does the engine's and Dart's side. Not the engine.
 */
package io.flutter.plugin.common;

/**
 * Where channels register their handlers by channel name: a MethodCallHandler or a StreamHandler
 * here, where the engine would hold binary message handlers.
 */
public interface BinaryMessenger {
    void setMessageHandler(String channel, Object handler);
}
