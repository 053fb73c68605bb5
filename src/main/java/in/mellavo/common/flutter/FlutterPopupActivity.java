/*
 * Transparent Flutter activity that shows an existing engine. The operator starts it through the
 * static startActivity, which keeps the operator and params in static fields. provideFlutterEngine
 * then attaches the operator's running engine, and configureFlutterEngine forwards any non-empty
 * params to Dart over the message channel.
 */
package in.mellavo.common.flutter;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.android.TransparencyMode;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterPopupActivity extends FlutterBaseActivity {

    private static FlutterEngineOperator engineOperator;
    private static String params;

    public static void startActivity(Context context, FlutterEngineOperator operator, String pParams) {
        // The operator is assigned even when null, which makes provideFlutterEngine return null
        // later; params keep their earlier value in that case.
        engineOperator = operator;
        if (operator != null) {
            params = pParams;
            Intent intent = new Intent(context, FlutterPopupActivity.class);
            // FlutterActivity reads the "background_mode" extra to pick its background, and
            // transparent lets the activity underneath show through.
            intent.putExtra("background_mode", TransparencyMode.transparent.toString());
            context.startActivity(intent);
        }
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        if (engineOperator != null && params != null && !params.isEmpty()) {
            engineOperator.sendData(params, false);
        }
    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        if (engineOperator != null) {
            return engineOperator.getEngine();
        }
        return null;
    }
}
