package org.cocos2dx.lib;

import java.util.function.Consumer;

/**
 * Stand-in for the Cocos2d-x script bridge: there is no script engine, so each script the Java
 * side evaluates goes to the listener (the launcher prints it; tests read it).
 */
public class Cocos2dxJavascriptJavaBridge {
    public static Consumer<String> listener = s -> System.out.println("[js] " + s);

    public static int evalString(String value) {
        listener.accept(value);
        return 0;
    }
}
