// Stand-in for the Verve HyBid SDK (not served): only the members this project calls.
package net.pubnative.lite.sdk.models;

public enum AdSize { SIZE_320x50, SIZE_728x90 }
