// Stand-in for com.mobilefuse.sdk.MobileFuseTargetingData (ad SDK, not served): only the members this project calls.
package com.mobilefuse.sdk;

public class MobileFuseTargetingData {
}
