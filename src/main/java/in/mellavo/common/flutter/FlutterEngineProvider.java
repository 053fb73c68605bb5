/*
 * Creates, on first request, at most one "main" and one "popup" Flutter engine from a single
 * FlutterEngineGroup. It stores each in FlutterEngineCache under its key and wraps it in a
 * FlutterEngineInfo. Each engine is built under its own lock after a second null check, so
 * concurrent first calls create it once. If creation fails, the exception is logged and null is
 * returned, and the next call tries again. Any key other than the two constants yields null.
 */
package in.mellavo.common.flutter;

import android.app.Activity;

import in.mellavo.common.Analytics;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngineProvider {
    public static final String MAIN_ENGINE = "main";
    public static final String POPUP_ENGINE = "popup";
    private final Activity activity;
    /**
     * Engines spawned from one group share the loaded Dart snapshot and other runtime resources,
     * which makes a second engine cheaper than a standalone one.
     */
    private final FlutterEngineGroup engineGroup;
    private final Object mainEngineLock = new Object();
    private final Object popupEngineLock = new Object();
    private FlutterEngineInfo main;
    private FlutterEngineInfo popup;

    public FlutterEngineProvider(Activity activity) {
        this.activity = activity;
        this.engineGroup = new FlutterEngineGroup(this.activity);
    }

    private FlutterEngineInfo getMainEngineInfo() {
        if (this.main == null) {
            synchronized (this.mainEngineLock) {
                if (this.main == null) {
                    try {
                        // The default entrypoint runs the bundle's Dart main().
                        FlutterEngine engine = this.engineGroup.createAndRunEngine(this.activity, DartExecutor.DartEntrypoint.createDefault());
                        if (engine != null) {
                            // This cache key equals MAIN_ENGINE, so other code can fetch the same
                            // engine from FlutterEngineCache by that name.
                            FlutterEngineCache.getInstance().put("main", engine);
                            this.main = new FlutterEngineInfo(engine, MAIN_ENGINE, MAIN_ENGINE);
                        }
                    } catch (Exception e) {
                        Analytics.logException(e);
                        return null;
                    }
                }
            }
        }
        return this.main;
    }

    private FlutterEngineInfo getPopupEngineInfo() {
        if (this.popup == null) {
            synchronized (this.popupEngineLock) {
                if (this.popup == null) {
                    try {
                        // The popup engine runs the popupMain Dart function from the same app
                        // bundle instead of main().
                        FlutterEngine engine = this.engineGroup.createAndRunEngine(this.activity, new DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "popupMain"));
                        if (engine != null) {
                            FlutterEngineCache.getInstance().put("popup", engine);
                            this.popup = new FlutterEngineInfo(engine, POPUP_ENGINE, MAIN_ENGINE);
                        }
                    } catch (Exception e) {
                        Analytics.logException(e);
                        return null;
                    }
                }
            }
        }
        return this.popup;
    }

    public FlutterEngineInfo getEngineInfo(String key) {
        if (MAIN_ENGINE.equals(key)) {
            return this.getMainEngineInfo();
        } else if (POPUP_ENGINE.equals(key)) {
            return this.getPopupEngineInfo();
        }
        return null;
    }
}
