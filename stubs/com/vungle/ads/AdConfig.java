// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads;

public class AdConfig {
    public static final int AUTO_ROTATE = 2;
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;
    private int adOrientation = AUTO_ROTATE;
    private String watermark;
    public void setAdOrientation(int orientation) { adOrientation = orientation; }
    public int getAdOrientation() { return adOrientation; }
    public void setWatermark(String watermark) { this.watermark = watermark; }
}
