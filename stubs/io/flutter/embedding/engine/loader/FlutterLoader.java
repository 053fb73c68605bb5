// Stand-in for the Flutter embedding's io.flutter.embedding.engine.loader.FlutterLoader (the
// Flutter engine is a host).
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
