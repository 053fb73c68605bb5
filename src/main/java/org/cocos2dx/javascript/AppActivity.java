/*
 * Sets up the game's helpers in a fixed order in onCreate, then forwards each later callback to
 * PSUtil only after the engine superclass has handled it. Notification extras are passed on from
 * two places: the launch intent in onCreate and any intent delivered later through onNewIntent. A
 * static background timestamp is kept on the class with a getter and setter, so it is shared by
 * every instance of this activity and outlives any single one.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import in.mellavo.GameSpecific;
import in.mellavo.common.InstallReferrer;
import in.mellavo.common.PSUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: sets up the glue over the engine's activity and hands each
 * lifecycle event to PSUtil.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Static, so its value survives the activity being recreated while the process lives; it stays
     * 0 until a caller sets it.
     */
    private static long backGroundTime = 0;

    public static void setBackGroundTime(long time) {
        backGroundTime = time;
    }

    public static long getBackGroundTime() {
        return backGroundTime;
    }

    /**
     * Returns the frame layout inherited from the engine's activity, which is protected there, so
     * code outside the class can reach the game's root view.
     */
    public FrameLayout getmFrameLayout() {
        return mFrameLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Local storage comes first: setActivity loads the saved game objects from it.
        GameSpecific.setContext(this);
        GameSpecific.initLocalStorage(this);
        PSUtil.init(this); // gives Track its context before setActivity's first-launch tracking
        GameSpecific.setActivity(this);
        new InstallReferrer().startConnection(this);
        PSUtil.onCreate(savedInstanceState);
        // getExtras() returns null when the launch intent carries no extras.
        PSUtil.handleNotifClick(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see this one rather than the
        // launch intent.
        setIntent(intent);
        PSUtil.handleNewIntent(intent);
        PSUtil.handleNotifClick(intent.getExtras());
    }

    @Override
    protected void onStart() {
        super.onStart();
        PSUtil.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PSUtil.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PSUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PSUtil.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PSUtil.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PSUtil.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The superclass runs first and may already have started finishing the activity when
        // PSUtil is told.
        super.onBackPressed();
        PSUtil.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PSUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        PSUtil.onLowMemory();
    }
}
