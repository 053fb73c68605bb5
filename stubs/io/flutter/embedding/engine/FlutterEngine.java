// Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterEngine (the Flutter
// engine is a host): holds the messenger the app's channels use.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor;

    public FlutterEngine(DartExecutor.DartEntrypoint entrypoint) {
        this.dartExecutor = new DartExecutor(entrypoint);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
