// Stand-in for com.amazon.device.ads.DTBAdNetworkInfo (ad SDK, not served): only the members this project calls.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
}
