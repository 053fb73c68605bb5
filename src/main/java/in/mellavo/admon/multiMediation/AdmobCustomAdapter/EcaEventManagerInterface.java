/*
 * Declares calls to initialise with an activity, load rewarded, banner and interstitial ads, and
 * show rewarded and interstitial ads. Each load or show call takes a listener of the matching ad
 * type, an ad unit ID and an ad data string.
 */
package in.mellavo.admon.multiMediation.AdmobCustomAdapter;

import android.app.Activity;

import org.jetbrains.annotations.Nullable;

public interface EcaEventManagerInterface {
    /**
     * The activity is nullable, and the result comes back as a boolean.
     */
    boolean initialize(@Nullable Activity activity);

    void loadRewardedAd(@Nullable EcaRewardedAdListener ecaRewardedAdListener, @Nullable String adUnitId, @Nullable String adData);

    void loadAdView(@Nullable EcaBannerAdListener ecaBannerAdListener, @Nullable String adUnitId, @Nullable String adData);

    void loadInterstitialAd(@Nullable EcaInterstitialAdListener ecaInterstitialAdListener, @Nullable String adUnitId, @Nullable String adData);

    void showRewardedAd(@Nullable EcaRewardedAdListener ecaRewardedAdListener, @Nullable String adUnitId, @Nullable String adData);

    void showInterstitialAd(@Nullable EcaInterstitialAdListener ecaInterstitialAdListener, @Nullable String adUnitId, @Nullable String adData);
}
