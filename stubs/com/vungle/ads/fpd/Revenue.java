// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads.fpd;

public class Revenue {
    private boolean isUserAPurchaser;
    public void setIsUserAPurchaser(boolean value) { isUserAPurchaser = value; }
}
