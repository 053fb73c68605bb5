/*
 * Full-screen Flutter activity attached to the engine of the operator that started it. Like the
 * popup, its static startActivity stores the operator and params, which configureFlutterEngine
 * forwards once the engine is attached. onCreate registers the activity with Mediation and adds a
 * banner only when FlutterBridge's flag allows it. Each lifecycle callback from start to stop
 * sends a "psUtil" JSON message with the callback name and app-state flags, so Dart can track the
 * native screen state.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import io.flutter.embedding.engine.FlutterEngine;

import org.json.JSONObject;

public class FlutterViewActivity extends FlutterBaseActivity {
    private static FlutterEngineOperator engineOperator;
    private static String params;

    public static void startActivity(Context context, FlutterEngineOperator operator, String pParams) {
        // A null operator still overwrites the stored one, so a later provideFlutterEngine returns
        // null.
        engineOperator = operator;
        if (operator != null) {
            params = pParams;
            Intent intent = new Intent(context, FlutterViewActivity.class);
            context.startActivity(intent);
            Log.i("FlutterBridge", "About to send to flutter - ");

        }
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {

        Log.i("FlutterBridge", "About to send to flutter 1 - ");
        if (engineOperator != null && params != null && !params.isEmpty()) {
            engineOperator.sendData(params, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check if the banner should be shown for the custom view
        boolean shouldShowBanner = FlutterBridge.getShouldShowBanner();
        // The activity is registered with Mediation whether or not a banner is added.
        Mediation.getInstance().setMFlutterActivity(this);
        // If the banner should be shown for the custom view, create and add the banner
        if (shouldShowBanner) {
            addBannerToFlutterView(this); // Call the method to add the banner
        }
    }

    // Method to create and add the banner
    private static void addBannerToFlutterView(Activity flutterActivity) {
        // Set the flutter activity reference
        Mediation.getInstance().setMFlutterActivity(flutterActivity);
        // Create the banner view and add it to the flutter view
        Mediation.getInstance().addBannerToFlutterView();
    }

    // Banner visibility is not toggled from here
    public static void showOrHideBanner(boolean show) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("FlutterBridge", "About to send to flutter pause - ");
        updateFlutterState("psUtil", "onPause");
    }

    @Override
    protected void onRestart() {
        // Unlike the other callbacks, onRestart notifies Dart before calling super.
        updateFlutterState("psUtil", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("FlutterBridge", "About to send to flutter resume - ");
        updateFlutterState("psUtil", "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("FlutterBridge", "About to send to flutter start - ");
        updateFlutterState("psUtil", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        updateFlutterState("psUtil", "onStop");
    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        Log.i("FlutterBridge", "About to send to flutter provideFlutterEngine - ");

        if (engineOperator != null) {
            return engineOperator.getEngine();
        }
        return null;
    }

    /**
     * Example for onPause:
     * {"route":"psUtil","action":"onPause","appActive":…,"appResumedFromBG":…,"onFlutter":…,"onGame":…},
     * with each flag taken from PSUtil at the time of the callback.
     */
    protected void updateFlutterState(String route, String action) {
        JSONObject retS = new JSONObject();
        try {
            retS.put("route", route);
            retS.put("action", action);
            retS.put("appActive", PSUtil.isOnAnyAppActivity());
            retS.put("appResumedFromBG", PSUtil.isAppResumedFromBackground());
            retS.put("onFlutter", PSUtil.isOnFlutter());
            retS.put("onGame", PSUtil.isOnGame());

            // The static is read once into a local, so the null check and the send use the same
            // operator even if startActivity replaces it in between.
            FlutterEngineOperator operator = engineOperator;
            if (operator != null)
                operator.sendData(retS.toString(), false);
        } catch (Exception e) {
            // A JSON or send failure is logged and the lifecycle callback goes on.
            Analytics.logException(e);
        }
    }
}
