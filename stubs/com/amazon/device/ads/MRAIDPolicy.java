// Stand-in for com.amazon.device.ads.MRAIDPolicy (ad SDK, not served): only the members this project calls.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    ;
}
