// Stand-in for the Fyber (DT Exchange) SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.fyber.inneractive.sdk.external;

public interface OnFyberMarketplaceInitializedListener {
    enum FyberInitStatus { SUCCESSFULLY, FAILED_NO_KITS_DETECTED, FAILED, INVALID_APP_ID }
    void onFyberMarketplaceInitialized(FyberInitStatus status);
}
