/*
 * Defines what each external ad network wrapper must provide: loading banner, interstitial and
 * rewarded ads from a PlacementInfo, showing or destroying them, and reporting its banner view,
 * extra info, load timestamps and a not-shown counter.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external;

import android.os.Bundle;
import android.view.View;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;

public interface NetworkInterface {

    //Load Actions
    boolean loadAdViewAd(PlacementInfo placementInfo);
    boolean loadInterstitialAd(PlacementInfo placementInfo);
    boolean loadRewardedAd(PlacementInfo placementInfo);


    //Destroy/hide Actions
    void destroyBanner();
    void destroyInterstitial();
    void destroyRewarded();

    //Show Actions
    void showInterstitialAd(String placementId);
    void showRewardedAd(String placementId);

    // Extra Info
    Bundle getExtraInfo();
    View getBannerView();
    void incrementNotShownCount();
    int getNotShowCount();
    long getLoadRequestTime();
    long getLoadSuccessTime();
    void setLoadRequestTime();
    void setLoadSuccessTime();

    /**
     * Implementations that do not override this return -1 for every placement.
     */
    default double getActualShownCpm(String placementId) {
        return -1;
    }

    // For Banner extra calls
    default void sendBannerShowCall() {};
}
