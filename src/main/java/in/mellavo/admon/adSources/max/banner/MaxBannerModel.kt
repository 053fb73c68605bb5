/*
 * Manages one AppLovin MAX adaptive banner view for a single named ad unit; the view is attached
 * to the activity's content root and kept hidden until asked to show. loadBannerAd creates the
 * view on the UI thread the first time, applies ceiling and floor extra parameters, then either
 * loads it directly or hands it to the Amazon banner bidding path. The listener from
 * getBannerCallbacks records load and display state and forwards each event to bannerController,
 * tagged with adUnitName. showBannerAd works only after a successful load and sets auto-refresh,
 * while hideBannerAd hides the view and stops refresh; the same view is reused for every later
 * load.
 */
package `in`.mellavo.admon.adSources.max.banner

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.max.MaxFunctionality
import `in`.mellavo.admon.adSources.max.MaxRevenueListener
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPS
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPSBanners
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class MaxBannerModel(private val bannerController: MaxBannerController, private val maxAds: MaxAds, private val adUnitName: String) {

    /**
     * Created once per model and attached in createBannerAdView, so revenue events carry the same
     * adUnitName as the other callbacks.
     */
    private val revenueListener = MaxRevenueListener(maxAds, adUnitName)

    @Volatile
    private  var primaryAdView: MaxAdView? = null
    /**
     * Set by onAdLoaded and cleared by onAdLoadFailed; hiding does not reset it, so showBannerAd
     * can show the same loaded view again without a reload.
     */
    private var isLoaded = false
    /**
     * Set by onAdDisplayed and cleared by onAdHidden or onAdCollapsed.
     */
    private var isCurrentlyBeingShown = false



    /**
     * Called only from the UI-thread block in loadBannerAd while primaryAdView is null. The width
     * matches the parent and the height is the adaptive banner height converted from dp to px. The
     * config flag pins the view to the top or bottom of the content FrameLayout.
     */
    private fun createBannerAdView(adUnitId: String, activity: Activity) {
        Logger.d("mediation log: adsSdk: multiMediation: banner: maxBannerModel: creatingAdView: $adUnitName");
        primaryAdView = MaxAdView(adUnitId)
        primaryAdView!!.setBackgroundColor(activity.resources.getColor(android.R.color.transparent, activity.theme))
        primaryAdView!!.setExtraParameter("adaptive_banner", "true")
        val heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).height
        val heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx)
        if (AdmonMediation.instance.admonConfig.isBannerAtTop) {
            params.gravity = Gravity.TOP
        } else {
            params.gravity = Gravity.BOTTOM
        }
        primaryAdView!!.layoutParams = params
        // The caller is already on the UI thread, so runOnUiThread runs this at once and the view
        // is attached before the listener is set below.
        activity.runOnUiThread {
            val rootView: ViewGroup = activity.findViewById<ViewGroup>(android.R.id.content)!!
            rootView.addView(primaryAdView)
        }

        val bannerCallbacks = getBannerCallbacks()
        primaryAdView?.layoutParams = params
        primaryAdView?.setListener(bannerCallbacks)
        primaryAdView?.setRevenueListener(revenueListener)
        // Starts hidden so nothing appears on screen until showBannerAd makes it visible.
        primaryAdView?.visibility = View.GONE;
    }

    private fun getBannerCallbacks(): MaxAdViewAdListener {
        return object : MaxAdViewAdListener{
            override fun onAdLoaded(ad: MaxAd) {
                Logger.d("mediation log: adsSdk: multiMediation: banner: maxBannerModel: onAdLoaded $adUnitName")
                // Keep the banner hidden until showBannerAd is called
                if (primaryAdView?.visibility != View.VISIBLE) {
                    primaryAdView?.visibility = View.GONE
                    // A loaded banner that is not already shown is kept hidden and not refreshing
                    // until showBannerAd chooses whether to refresh.
                    primaryAdView?.stopAutoRefresh()
                    hideBannerAd()
                }

                // Set in both branches, so a reload that arrives while the banner is visible keeps
                // it on screen and counts as loaded.
                isLoaded = true;

                val adDataObj = MaxFunctionality.getAdInfoFromAdObj(ad)
                bannerController.onAdLoaded(adUnitName, adDataObj, ad.revenue)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                Logger.d("mediation log: adsSdk: multiMediation: maxBannerModel: onAdDisplayed:")
                isCurrentlyBeingShown = true;
                val adDataObj = MaxFunctionality.getAdInfoFromAdObj(ad)
                bannerController.onAdImpression(adUnitName, adDataObj, ad.revenue)
            }

            override fun onAdHidden(ad: MaxAd) {
                Logger.d("mediation log: adsSdk: multiMediation: banner: maxBannerModel: onAdHidden");

                isCurrentlyBeingShown = false;
                bannerController.onAdClosed(adUnitName)
            }

            override fun onAdClicked(ad: MaxAd) {
                Logger.d("mediation log: adsSdk: multiMediation: banner: maxBannerModel: onAdClicked")
                bannerController.onAdClicked(adUnitName)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                Logger.d("mediation log: adsSdk: multiMediation: banner: maxBannerModel: onAdLoadFailed: $adUnitName error:${error.message} ")
                // A failed load makes showBannerAd return false until a later load succeeds.
                isLoaded = false
                bannerController.onAdFailedToLoad(adUnitName, error.message)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                // The catch keeps an exception from the controller from propagating back into the
                // SDK callback.
                try {
                    Logger.d("mediation log: adsSdk: multiMediation: max: banner: onAdDisplayFailed: ${error.message}")
                    bannerController.onAdDisplayFailed(adUnitName, error.message)
                } catch (ex: Exception) {
                    AdmonMediation.instance.admonConfig.logException(ex);
                }
            }

            /**
             * A collapse is reported to the controller as a close, the same way as onAdHidden.
             */
            override fun onAdCollapsed(maxAd: MaxAd) {
                Logger.d("mediation log: adsSdk: multiMediation: banner: maxBannerModel: onAdCollapsed")
                isCurrentlyBeingShown = false;
                bannerController.onAdClosed(adUnitName)
            }

            override fun onAdExpanded(maxAd: MaxAd) {
                val adDataObj = MaxFunctionality.getAdInfoFromAdObj(maxAd)
                bannerController.onAdOpened(adUnitName, adDataObj)
            }
        };
    }

    private fun checkAndSetCeilFloor(adUnit: AdUnit) {
        try {
            // Example: a ceilType of "no_ceil" sends "1000.0" whatever cpmCeil holds, and a
            // floorType of "no_floor" sends "0.0"; any other types pass cpmCeil and cpmFloor
            // through unchanged. The view is reused, so each load overwrites the previous values.
            val ceilValue = if (adUnit.ceilType == "no_ceil") "1000.0" else adUnit.cpmCeil
            val floorValue = if (adUnit.floorType == "no_floor") "0.0" else adUnit.cpmFloor
            primaryAdView?.setExtraParameter("mCv4b", ceilValue)
            primaryAdView?.setExtraParameter("jC7Fp", floorValue)
            Logger.d("mediation log: adsSdk: multiMediation: banner: adUnit:${adUnit.name} FloorValueSet:$floorValue CeilValueSet:$ceilValue")
        } catch (ex: Exception) {
            AdmonMediation.instance.admonConfig.logException(ex);
        }
    }


    fun loadBannerAd(adUnit: AdUnit?): Boolean {
        try {
            // AndroidData.context is used as the Activity; when it is null nothing is scheduled
            // and the method returns false.
            val activity = AndroidData.context ?: return false;
            if(adUnit == null) {
                Logger.d("mediation log: adsSdk: multiMediation: banner: adUnitId is empty, returning. : $adUnitName");
                return false; // Return false if ad unit ID is not provided
            }


            // The block below runs on the UI thread, so returning true means the load was
            // scheduled. Its outcome arrives later through onAdLoaded or onAdLoadFailed.
            activity.runOnUiThread {
                if(primaryAdView == null) {
                    createBannerAdView(adUnit.adUnitId, activity);
                }
                checkAndSetCeilFloor(adUnit);

                // On the Amazon path, placement is set before the view is handed to
                // getAmazonBannerBids, and loadAd is not called here.
                if (MaxMediationAPS.getInstance().isAmazonBannerAdsEnabled() && primaryAdView != null) {
                    Logger.d("mediation log: adsSdk: multiMediation: banner: maxBannerModel: APS enabled, loading APS bids: $adUnitName")
                    primaryAdView?.placement = adUnitName; // a way for developer to get the placement name in the callbacks.
                    MaxMediationAPSBanners.getInstance().getAmazonBannerBids(primaryAdView!!);
                } else {
                    primaryAdView?.placement = adUnitName; // a way for developer to get the placement name in the callbacks.
                    primaryAdView?.loadAd();
                }
            }

            return true;
            
        } catch (ex: Exception) {
            AdmonMediation.instance.admonConfig.logException(ex);
            return false;
        }

    }


    /**
     * Returns false when no view exists yet or the last load did not succeed. Otherwise it
     * schedules the change and returns true; for example, autoRefresh false shows the loaded ad
     * without rotating it.
     */
    fun showBannerAd(autoRefresh: Boolean): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: banner: maxBannerModel: showCall: $adUnitName")
        if (primaryAdView != null && isLoaded) {
            try {
                // A null context throws here and is caught below, returning false.
                val activity = AndroidData.context!!;
                activity.runOnUiThread {
                    try {
                        primaryAdView?.visibility = View.VISIBLE;
                        if (autoRefresh) {
                            primaryAdView?.startAutoRefresh()
                        } else {
                            primaryAdView?.stopAutoRefresh()
                        }
                    } catch (ex: Exception) {
                        AdmonMediation.instance.admonConfig.logException(ex);
                    }
                }
                return true;
            } catch (ex: Exception) {
                AdmonMediation.instance.admonConfig.logException(ex);
                return false;
            }
        }
        return false;
    }

    /**
     * Leaves isLoaded unchanged, so the hidden ad can be shown again; onAdLoaded also calls this
     * to keep freshly loaded ads hidden.
     */
    fun hideBannerAd() {
        val activity = AndroidData.context!!;
        activity.runOnUiThread {
            primaryAdView?.visibility = View.GONE;
            primaryAdView?.stopAutoRefresh()
        }
    }

    /**
     * Reports the result of the last load attempt, not whether the banner is visible.
     */
    fun isBannerLoaded(): Boolean {
        return isLoaded;
    }
}
