/*
 * Stand-in for the Flutter engine, which no package registry serves: only the members the
 * plugin uses, plus EngineStandIn, which does the engine's and Dart's side. Not the engine.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
