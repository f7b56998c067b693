/*
 * Stand-in for the Flutter engine, which no package registry serves: only the members the
 * plugin uses, plus EngineStandIn, which does the engine's and Dart's side. Not the engine.
 */
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

public abstract class PlatformViewFactory {
    public PlatformViewFactory(StandardMessageCodec createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
