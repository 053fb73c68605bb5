package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x engine helper: the background-music switch (no audio engine here).
 */
public class Cocos2dxHelper {
    public static void pauseBackgroundMusic() {
    }

    public static void resumeBackgroundMusic() {
    }
}
