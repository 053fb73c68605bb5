// Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterEngineCache (the Flutter
// engine is a host).
package io.flutter.embedding.engine;

public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public void put(String id, FlutterEngine engine) {
    }
}
