package in.mellavo.common;

/**
 * Android notification permission flow: started with the main activity; it asks nothing yet.
 */
public class PSNotifPermAndroid {
    public static void init() {
    }
}
