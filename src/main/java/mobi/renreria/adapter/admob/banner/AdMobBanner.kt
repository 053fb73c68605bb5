/*
 * Wraps one Google Mobile Ads banner view and passes its callbacks on to the SDK's BannerListener
 * and BannerContainer. The class is itself the view's AdListener. load sends a request. onAdLoaded
 * reports the load, hands the view to the container and then reports the show. Click, impression
 * and load failure each map to a single listener call. The view enters the container only after a
 * successful load and is taken out in destroy. Logging of each callback's method name depends on
 * AdMobInitializer.ENABLE_LOGS.
 */
package mobi.renreria.adapter.admob.banner

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import mobi.renreria.adapter.admob.core.AdMobInitializer
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerListener

internal class AdMobBanner(
    activity: Activity,
    private val container: BannerContainer,
    id: String,
    private val listener: BannerListener,
    isAdmob: Boolean
) : AdListener(), Banner {
    private final val TAG = AdMobBanner::class.simpleName
    /**
     * When isAdmob is true this is a plain AdView, and when it is false an AdManagerAdView; the
     * code below uses only the BaseAdView API shared by both.
     */
    private val adView: BaseAdView = if(isAdmob) AdView(activity) else AdManagerAdView(activity)

    /**
     * Every banner gets the fixed standard BANNER size, whatever the container, and the listener
     * is attached before load can be called.
     */
    init {
        adView.apply {
            adUnitId = id
            setAdSize(AdSize.BANNER)
            adListener = this@AdMobBanner
        }
    }

    override fun destroy() {
        // The listener is cleared before destroy, so the view no longer calls the callbacks below,
        // which would otherwise reach the SDK listener or add the view back to the container.
        adView.adListener = null
        adView.destroy()
        container.onRemove(adView)
    }

    override fun load() {
        // Logs the name of the current method, taken from an anonymous object's enclosing method
        if (AdMobInitializer.ENABLE_LOGS) {
            Log.i(TAG, "${object {}.javaClass.enclosingMethod?.name}")
        }
        adView.loadAd(AdRequest.Builder().build())
    }

    override fun onAdClicked() {
        if (AdMobInitializer.ENABLE_LOGS) {
            Log.i(TAG, "${object {}.javaClass.enclosingMethod?.name}")
        }
        super.onAdClicked()
        listener.onClick()
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
        if (AdMobInitializer.ENABLE_LOGS) {
            Log.i(TAG, "${object {}.javaClass.enclosingMethod?.name}")
        }
        super.onAdFailedToLoad(loadAdError)
        listener.onError()
    }

    override fun onAdImpression() {
        if (AdMobInitializer.ENABLE_LOGS) {
            Log.i(TAG, "${object {}.javaClass.enclosingMethod?.name}")
        }
        super.onAdImpression()
        listener.onImpression()
    }

    override fun onAdLoaded() {
        if (AdMobInitializer.ENABLE_LOGS) {
            Log.i(TAG, "${object {}.javaClass.enclosingMethod?.name}")
        }
        super.onAdLoaded()
        // The order is load, then the view is added to the container, then show, so the view is in
        // the container by the time onShow runs.
        listener.onLoad()
        container.onAdd(adView)
        listener.onShow()
    }
}
