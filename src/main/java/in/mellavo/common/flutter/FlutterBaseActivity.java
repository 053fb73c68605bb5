/*
 * Tracks, across all instances, whether a Flutter activity is showing and how many Flutter
 * activities are stacked over the first one, so that stacking does not look like entering or
 * leaving Flutter. All instances share the static flags. onResume sets isMovingToFlutter. onStart
 * counts a new instance as stacked when that flag is already set. onStop then either uncounts a
 * stacked instance, marks the one underneath as covered, or treats the stop as leaving Flutter.
 * Pause and resume are passed on to mediation, the game side and analytics.
 */
package in.mellavo.common.flutter;

import android.util.Log;
import android.view.View;

import in.mellavo.GameSpecific;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import io.flutter.embedding.android.FlutterActivity;

public class FlutterBaseActivity extends FlutterActivity {
    /**
     * Number of stacked instances currently started; it only changes in onStart and onStop.
     */
    private static int concurrentViews = 0;
    /**
     * flutterAppPaused starts true, so it reads as paused until the first onResume.
     */
    private static boolean flutterAppPaused = true,
            isMovingToFlutter = false, isFlutterActivityStartPending = false;

    /**
     * Only ever set to true, in onStart, when another Flutter activity is already on the stack.
     */
    public boolean isStackedActivity = false;
    /**
     * Set on the activity underneath when a stacked one starts, and cleared at its next onStart so
     * that coming back to it is not counted as a new stacked activity.
     */
    private boolean isCoveredByStacked = false;

    public static boolean getFlutterAppPaused() {
        return flutterAppPaused;
    }

    public static boolean getIsFlutterActivityStartPending() {
        return isFlutterActivityStartPending;
    }

    public static boolean getIsMovingToFlutter() {
        return isMovingToFlutter;
    }

    /**
     * Applied on each focus gain; IMMERSIVE_STICKY lets bars revealed by a swipe hide again by
     * themselves.
     */
    private void hideSystemUI() {
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void setIsFlutterActivityStartPending(boolean isFlutterActivityStartPending) {
        FlutterBaseActivity.isFlutterActivityStartPending = isFlutterActivityStartPending;
    }

    @Override
    protected void onPause() {
        Log.d("WordBliss", "activity- flutter " + "pausing");
        super.onPause();
        flutterAppPaused = true;
        PSUtil.setIsAppResumedFromBackGround(false);
        isFlutterActivityStartPending = false;
        Mediation.getInstance().flutterMediationOnPause();
        // notify the game side that the flutter app has paused
        GameSpecific.sendCallBack("psUtilObj.flutterAppPause", "");
        GameSpecific.onPause();
        Analytics.sendReport("Flutter paused");
    }

    @Override
    protected void onRestart() {
        Log.d("WordBliss", "activity- flutter " + "restarting");
        super.onRestart();
        // Only the base activity decides whether the game restarts, so stacked ones stop here.
        if (isStackedActivity)
            return;
        Log.d("WordBliss", "activity- flutter " + "restarting" + " status isMovingToFlutter=" + isMovingToFlutter + " flutterAppPaused=" + flutterAppPaused + " multiFlutter=" + concurrentViews + " isSecondary=" + isStackedActivity);
        if (GameSpecific.shouldGameRestart())
            finish();
        else
            GameSpecific.setActivityBackgroundTime(0L);
    }

    @Override
    protected void onResume() {
        Log.d("WordBliss", "activity- flutter " + "resume");
        super.onResume();
        Mediation.getInstance().flutterMediationOnResume();
        // isMovingToFlutter - true means a flutter activity is already on the stack
        if (!isMovingToFlutter && !PSUtil.getIsMovingToGame())
            PSUtil.setIsAppResumedFromBackGround(true);
        // Set after the check above, so only the first resume after onStop cleared the flag counts
        // as a resume from background.
        isMovingToFlutter = true;
        flutterAppPaused = false;
        isFlutterActivityStartPending = false;
        GameSpecific.sendCallBack("psUtilObj.flutterAppResume", "");
        if (PSUtil.isActualAppResume()) {
            Analytics.setAppOpen();
            GameSpecific.onResume();
        }
        Analytics.sendReport("Flutter resumed");
    }

    @Override
    protected void onStart() {
        // while starting new flutter activity, that activity makes the current one to stop
        // so these stacked activities are tracked
        Log.d("WordBliss", "activity- flutter " + "start");
        super.onStart();
        // isMovingToFlutter - true means a flutter activity is already on the stack
        if (isMovingToFlutter && !isCoveredByStacked) {
            // Example: the base activity resumed, so the flag is true; the new activity is not
            // covered, so the count goes from 0 to 1. When it closes, the base activity's onStart
            // sees isCoveredByStacked true and is not counted.
            concurrentViews++;
            isStackedActivity = true;
        }
        isCoveredByStacked = false;
    }

    @Override
    protected void onStop() {
        Log.d("WordBliss", "activity- flutter " + "stopping");
        super.onStop();
        // a stacked activity stopping only decrements the counter
        if (isStackedActivity && concurrentViews > 0) {
            concurrentViews--;
        } else if (concurrentViews > 0) {
            // a stacked Flutter activity is shown over this one, so Flutter was not left
            isCoveredByStacked = true;
        } else {
            // Reached when this activity is not stacked and no stacked ones are counted, so the
            // app is treated as having left Flutter.
            isMovingToFlutter = false;
            PSUtil.setIsAppResumedFromBackGround(false);
            GameSpecific.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }
}
