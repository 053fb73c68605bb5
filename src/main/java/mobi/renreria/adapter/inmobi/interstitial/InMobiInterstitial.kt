/*
 * Adapts an InMobi interstitial to the SDK's Interstitial interface. On construction the instance
 * registers itself with InMobiInterstitialManager under adId, and load and show are forwarded to
 * that manager by the same adId. InMobi callbacks reach this object as an
 * InterstitialAdEventListener and are translated one to one into calls on the SDK's
 * InterstitialListener. destroy unregisters the instance and marks it unavailable.
 */
package mobi.renreria.adapter.inmobi.interstitial

import android.app.Activity
import android.util.Log

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.listeners.InterstitialAdEventListener

import mobi.renreria.adapter.inmobi.core.InMobiInitializer
import mobi.renreria.adapter.inmobi.core.InMobiInterstitialManager
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

internal class InMobiInterstitial(activity: Activity, private val adId: Long, private val listener: InterstitialListener) : InterstitialAdEventListener(), Interstitial {

    /**
     * Holds what the manager returned at registration; it keeps that value until destroy sets it
     * to false, and isAdLoadOperationAvailable reports it.
     */
    private var isAdLoadOperationAvailable = InMobiInterstitialManager.tryAddListener(activity, adId, this)
    private val TAG = InMobiInterstitial::class.simpleName

    override fun destroy() {
        // Logs only while still available, so a second destroy writes no log; the method name
        // comes from the anonymous object's enclosing method.
        if (InMobiInitializer.ENABLE_LOGS && isAdLoadOperationAvailable()) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        InMobiInterstitialManager.removeListener(adId, this)
        // Cleared after removal so later availability checks report false.
        isAdLoadOperationAvailable = false
    }

    override fun isAdLoadOperationAvailable() = isAdLoadOperationAvailable

    override fun load() {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        InMobiInterstitialManager.load(adId)
    }

    override fun onAdDismissed(ad: com.inmobi.ads.InMobiInterstitial) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        listener.onHide()
    }

    override fun onAdDisplayFailed(ad: com.inmobi.ads.InMobiInterstitial) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        // Display failure carries the ShowFailed type, while fetch and load failures below use the
        // no-argument onError.
        listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
    }

    override fun onAdDisplayed(ad: com.inmobi.ads.InMobiInterstitial, metaInfo: AdMetaInfo) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        // A successful display reports both show and impression, in that order.
        listener.onShow()
        listener.onImpression()
    }

    override fun onAdFetchFailed(ad: com.inmobi.ads.InMobiInterstitial, status: InMobiAdRequestStatus) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        listener.onError()
    }

    override fun show() {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        // Passes this instance to the manager along with adId.
        InMobiInterstitialManager.show(adId, this@InMobiInterstitial)
    }

    override fun onAdClicked(ad: com.inmobi.ads.InMobiInterstitial, params: MutableMap<Any, Any>?) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        listener.onClick()
    }

    override fun onAdLoadFailed(ad: com.inmobi.ads.InMobiInterstitial, status: InMobiAdRequestStatus) {
        // Only this log line adds the InMobi status message.
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + " ${status.message}")
        listener.onError()
    }

    override fun onAdLoadSucceeded(ad: com.inmobi.ads.InMobiInterstitial, metaInfo: AdMetaInfo) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        listener.onLoad()
    }
}
