// Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterEngineGroup (the Flutter
// engine is a host).
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngineGroup {
    public FlutterEngineGroup(Context context) {
    }

    public FlutterEngine createAndRunEngine(Context context, DartExecutor.DartEntrypoint entrypoint) {
        return new FlutterEngine(entrypoint);
    }
}
