package in.mellavo.common.flutter;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * One running Flutter engine with its name and the name of the engine group it was made from.
 */
public class FlutterEngineInfo {
    private final FlutterEngine engine;
    private final String name;
    private final String group;

    public FlutterEngineInfo(FlutterEngine engine, String name, String group) {
        this.engine = engine;
        this.name = name;
        this.group = group;
    }

    public FlutterEngine getEngine() {
        return engine;
    }
}
