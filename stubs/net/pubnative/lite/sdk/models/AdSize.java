// Stand-in for the Verve HyBid SDK (not served): only the members this project calls.
package net.pubnative.lite.sdk.models;

public enum AdSize {
    SIZE_320x50(320, 50), SIZE_300x250(300, 250), SIZE_728x90(728, 90);
    private final int width, height;
    AdSize(int w, int h) { width = w; height = h; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
