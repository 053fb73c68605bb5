/*
 * Manages the AdMob banner views for one ad unit inside a shared container, using a primary and a
 * secondary AdView so that a banner in view can be replaced without blanking it. loadBannerAd
 * picks the target view on the UI thread and sends the request. The shared AdListener's onAdLoaded
 * promotes a loaded secondary to primary, keeps it hidden and paused, sets isLoaded and reports up
 * to the controller. showBannerAd makes the primary visible only after a load has succeeded, and
 * hideBannerAd hides and pauses both views. All view work is posted through AndroidData.context,
 * so that context must be set before load, show or hide is called.
 */
package `in`.mellavo.admon.adSources.admob.banners

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.AdmobFunctionality
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger

class AdmobBannerModel(private val bannerController: AdmobBannerController, private val adUnitName: String) {
    // Views for primary and secondary ads
    @Volatile
    private var primaryAdView: AdView? = null

    /**
     * Created only when this unit is in view and the requested ad unit ID differs from the
     * primary's, and promoted to primary once its ad loads.
     */
    @Volatile
    private var secondaryAdView: AdView? = null
    /**
     * Set true in onAdLoaded and false in onAdFailedToLoad; a new load does not reset it, so the
     * previously loaded ad stays showable until a failure arrives.
     */
    private var isLoaded: Boolean = false
    /**
     * Width in dp for the anchored adaptive size: 728 on tablets, 360 otherwise.
     */
    private val bannerWidth = if (AdmonMediation.instance.admonConfig.isTabletOrIPad()) 728 else 360
    /**
     * If the context or the container is missing, nothing changes, so the caller's read of the
     * slot afterwards gives the previous view or null.
     */
    private fun createAndAddAdView(isSecondary: Boolean, adUnitId: String, bannerCallbacks: AdListener) {
        val context = AndroidData.context ?: return
        val container = getSharedContainer() ?: run {
            Logger.d("mediation log: adsSdk: multiMediation: banner: admobBannerModel: failed to get shared container")
            return
        }

        // Destroy existing view if it exists
        val existingView = if (isSecondary) secondaryAdView else primaryAdView
        // The old view in the same slot is torn down first, so each slot has at most one view in
        // the container.
        cleanupExistingAdView(existingView)

        // Create and initialize new AdView
        val newAdView = createAdView(context, adUnitId, bannerCallbacks)

        // Add to container
        container.addView(newAdView)

        // Store reference
        if (isSecondary) {
            secondaryAdView = newAdView
        } else {
            primaryAdView = newAdView
        }
    }

    /**
     * Null is a no-op; the paid listener is detached before destroy so a torn-down view reports no
     * more revenue.
     */
    private fun cleanupExistingAdView(adView: AdView?) {
        adView?.let { view ->
            view.visibility = View.GONE
            view.setOnPaidEventListener(null)
            view.pause()
            (view.parent as? ViewGroup)?.removeView(view)
            view.destroy()
            System.gc()
        }
    }

    /**
     * New views start GONE so that a finished load never appears on screen until showBannerAd is
     * called.
     */
    private fun createAdView(context: Context, adUnitId: String, bannerCallbacks: AdListener): AdView {
        return AdView(context).apply {
            this.adUnitId = adUnitId
            val adaptiveAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                context,
                bannerWidth
            )
            setAdSize(adaptiveAdSize)
            adListener = bannerCallbacks
            visibility = View.GONE
        }
    }

    /**
     * Created lazily and shared by the primary and secondary views, which is why the callbacks
     * read primaryAdView rather than the view that fired.
     */
    private var bannerCallbacks: AdListener? = null


    private fun getBannerCallbacks(): AdListener {
        if (bannerCallbacks == null) {
            bannerCallbacks = object : AdListener() {
                override fun onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    Logger.d("mediation log: adsSdk: multiMediation: banner: admobAdModel: onAdClicked")
                    bannerController.onAdClicked(adUnitName)
                }

                override fun onAdClosed() {
                    // Code to be executed when the user has left the app.
                    Logger.d("mediation log: adsSdk: multiMediation: banner: admobAdModel: onAdClosed")
                    bannerController.onAdClosed(adUnitName)
                }

                // Clearing isLoaded makes showBannerAd refuse until a later load succeeds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Code to be executed when an ad request fails.
                    Logger.d("mediation log: adsSdk: multiMediation: banner: admobAdModel: onAdLoadFailed: " + adUnitName + " error:" + adError.getMessage() + " ")
                    isLoaded = false
                    bannerController.onAdFailedToLoad(adUnitName, adError.message)
                }

                override fun onAdImpression() {
                    Logger.d("mediation log: adsSdk: multiMediation: admobBannerModel: onAdImpression:")
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(primaryAdView?.responseInfo)
                    bannerController.onAdImpression(adUnitName, adData)
                }


                override fun onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Logger.d("mediation log: adsSdk: multiMediation: banner: admobAdModel: onAdLoaded $adUnitName")

                    // A secondary with non-null responseInfo holds a finished load, so it replaces
                    // the primary and the old primary is destroyed; otherwise the primary itself
                    // was reloaded and only gets hidden and paused.
                    AndroidData.context!!.runOnUiThread {
                        try {
                            // If secondary holds a loaded ad, it means this is a new ad load and we need to swap
                            if (secondaryAdView?.responseInfo != null) {
                                // Destroy old primary
                                cleanupExistingAdView(primaryAdView)

                                // Newly loaded secondary becomes primary
                                primaryAdView = secondaryAdView
                                secondaryAdView = null
                            }

                            // Ensure the new primary is hidden until explicitly shown
                            primaryAdView?.visibility = View.GONE
                            primaryAdView?.pause()

                        } catch (e: Exception) {
                            AdmonMediation.instance.admonConfig.logException(e)
                        }
                    }

                    // The lines below read primaryAdView after posting the swap, so they see the
                    // promoted view only once the posted block has run.
                    isLoaded = true
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(primaryAdView?.responseInfo)
                    // Clearing and then setting the one shared revenue listener leaves exactly one
                    // listener on the current primary.
                    primaryAdView?.setOnPaidEventListener(null)
                    primaryAdView?.setOnPaidEventListener(getRevenueListener())
                    bannerController.onAdLoaded(adUnitName, adData)
                }

                override fun onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(primaryAdView?.responseInfo)
                    bannerController.onAdOpened(adUnitName, adData)
                }
            }
        }
        return bannerCallbacks!!
    }

    private var revenueListener: OnPaidEventListener? = null
    /**
     * Built once and reused for every primary, reporting against whichever view is primary when
     * revenue arrives.
     */
    private fun getRevenueListener(): OnPaidEventListener {
        if (revenueListener == null) {
            revenueListener = OnPaidEventListener { adValue ->
                Logger.d("mediation log: adsSdk: multiMediation: admobBannerModel: adRevenueReceived")
                val adData = AdmobFunctionality.getAdInfoFromAdObj(primaryAdView?.responseInfo)
                Logger.d("mediation log: adsSdk: multiMediation: banner: admobAdModel: onAdRevenuePaid: adUnitId is: " + primaryAdView?.adUnitId)
                Logger.d("mediation log: adsSdk: multiMediation: admobBannerModel: adRevenueReceived value:"  + adValue.getValueMicros() + " " + adValue.getCurrencyCode()+ " " + adValue.getPrecisionType())

                // valueMicros is turned into currency units, e.g. 2500 micros gives 2500 / 1000000
                // = 0.0025.
                bannerController.onRevenuePaid(adUnitName, (adValue.valueMicros.toDouble()) / (1000000), adData)
            }
        }
        return revenueListener!!
    }


    /**
     * A null container makes createAndAddAdView skip creating a view.
     */
    private fun getSharedContainer() : FrameLayout? {
        return AdmobFunctionality.sharedBannerContainer
    }




    /**
     * Leaves the container's visibility and isLoaded untouched, so a later showBannerAd can show
     * the same ad without reloading it.
     */
    fun hideBannerAd() {
        AndroidData.context!!.runOnUiThread {
            // Hide both views
            primaryAdView?.visibility = View.GONE
            secondaryAdView?.visibility = View.GONE

            // Pause both
            primaryAdView?.pause()
            secondaryAdView?.pause()
        }
    }

    fun isBannerLoaded(): Boolean {
        return isLoaded
    }

    /**
     * Returns true once the work is posted, not when the ad loads; the outcome arrives through the
     * listener. It returns false without a context or with a null adUnit.
     */
    fun loadBannerAd(adUnit: AdUnit?): Boolean {
        try {
            val context = AndroidData.context ?: return false
            if (adUnit == null) {
                Logger.d("mediation log: adsSdk: multiMediation: banner: adUnitId is empty, returning. : " + adUnitName)
                return false
            }

            context.runOnUiThread {
                // Determine which view to use for this load
                val targetAdView = when {
                    // Condition 1: If primary ad view is null, it's the first load call.
                    primaryAdView == null -> {
                        Logger.d("mediation log: adsSdk: multiMediation: banner: primaryAdView is null, creating primary adView")
                        createAndAddAdView(false, adUnit.adUnitId, getBannerCallbacks())
                        primaryAdView
                    }
                    // Condition 2: If primary ad view has the same adUnitId, reuse it.
                    adUnit.adUnitId == primaryAdView!!.adUnitId -> {
                        Logger.d("mediation log: adsSdk: multiMediation: banner: primaryAdView has same adUnitId, reUsing the same view.")
                        primaryAdView
                    }
                    // Condition 3: If primary ad view is currently displayed, load into a secondary view.
                    MultiMediationDecisionMaker.instance.bannerController.adUnitNameInView == adUnitName -> {
                        Logger.d("mediation log: adsSdk: multiMediation: banner: primaryAdView is currently in display, creating secondary adView.")
                        createAndAddAdView(true, adUnit.adUnitId, getBannerCallbacks())
                        secondaryAdView
                    }
                    // Condition 4: Primary ad view is NOT currently displayed and the adUnitId is different.
                    // Re-create the primary view with the new adUnitId.
                    else -> {
                        Logger.d("mediation log: adsSdk: multiMediation: banner: primaryAdView is NOT  in display, re-creating primary adView with different ID")
                        createAndAddAdView(false, adUnit.adUnitId, getBannerCallbacks())
                        primaryAdView
                    }
                }

                // The request carries the unit's cpmFloor and is built before the target is
                // checked.
                val adRequest = AdmobFunctionality.createAdRequestWithConsentParams(adUnit.cpmFloor, adUnitName).build()


                // targetAdView is null when view creation bailed out, and then no request is sent.
                targetAdView?.let {
                    Logger.d("mediation log: adsSdk: multiMediation: banner: sending load request for adUnitId: " + it.adUnitId)
                    it.loadAd(adRequest)
                }


            }
            return true;
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }


    fun showBannerAd(): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: banner: admobAdModel: showCall: " + adUnitName)
        // Refuses before any successful load or when there is no primary view.
        if (primaryAdView == null || !isLoaded) return false
        try {

            AndroidData.context!!.runOnUiThread {
                try {
                    // The container is made visible too, because it may have been hidden elsewhere
                    // while hideBannerAd only hides the views.
                    getSharedContainer()?.visibility = View.VISIBLE
                    primaryAdView?.visibility = View.VISIBLE
                    primaryAdView?.resume()
                } catch (e: Exception) {
                    AdmonMediation.instance.admonConfig.logException(e)
                }
            }
            return true
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }


}
