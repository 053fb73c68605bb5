package in.mellavo.common.flutter;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * One running Flutter engine (the provider names it and the engine group it was made from; only
 * the engine is read).
 */
public class FlutterEngineInfo {
    private final FlutterEngine engine;

    public FlutterEngineInfo(FlutterEngine engine, String name, String group) {
        this.engine = engine;
    }

    public FlutterEngine getEngine() {
        return engine;
    }
}
