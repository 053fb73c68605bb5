// Stand-in for net.pubnative.lite.sdk.models.AdSize (ad SDK, not served): only the members this project calls.
package net.pubnative.lite.sdk.models;

public enum AdSize {
    ;
}
