// Stand-in for com.mbridge.msdk.out.SDKInitStatusListener (ad SDK, not served): only the members this project calls.
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String errorMessage);
}
