/*
 * Adapts one IronSource demand-only interstitial instance to the SDK's Interstitial interface.
 * Load and show go through IronSourceInterstitialManager, keyed by instanceId. The callbacks then
 * become InterstitialListener calls: ready becomes onLoad, opened becomes onShow plus
 * onImpression, closed becomes onHide, clicked becomes onClick, and a load or show failure becomes
 * onError. destroy detaches this object and drops the activity.
 */
package mobi.renreria.adapter.ironsource.interstitial

import android.app.Activity
import android.util.Log
import androidx.lifecycle.LifecycleObserver
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import mobi.renreria.adapter.ironsource.core.IronSourceInitializer
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

internal class IronSourceInterstitial(
    private var activity: Activity?,
    private val instanceId: String,
    private val listener: InterstitialListener
)
    : Interstitial, LifecycleObserver, ISDemandOnlyInterstitialListener
{
    val ENABLE_LOGS = IronSourceInitializer.ENABLE_LOGS
    val TAG = IronSourceInterstitial::class.simpleName

    // Holds the Boolean returned by IronSourceInterstitialManager.tryAddListener at construction,
    // and destroy forces it to false.
    private var isAdLoadOperationAvailable = IronSourceInterstitialManager.tryAddListener(instanceId, this)

    override fun destroy() {
        IronSourceInterstitialManager.removeListener(instanceId, this)

        isAdLoadOperationAvailable = false
        // With the activity cleared, any later load call does nothing because the let block is
        // skipped.
        activity = null
    }

    override fun isAdLoadOperationAvailable(): Boolean = isAdLoadOperationAvailable

    override fun load() {
        activity?.let { IronSourceInterstitialManager.load(it, instanceId) }
    }

    override fun onInterstitialAdClicked(instanceId: String?) {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        listener.onClick()
    }

    override fun onInterstitialAdClosed(instanceId: String?) {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        listener.onHide()
    }

    // A load failure calls onError with no argument, unlike a show failure, which passes
    // ShowFailed. The IronSourceError itself is not forwarded in either case.
    override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        if (ENABLE_LOGS) Log.i(TAG, "${object {}.javaClass.enclosingMethod.name} id: $instanceId")
        listener.onError()
    }

    override fun onInterstitialAdOpened(instanceId: String?) {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        listener.onShow()
        listener.onImpression()
    }

    override fun onInterstitialAdReady(instanceId: String?) {
        if (ENABLE_LOGS) Log.i(TAG, "${object {}.javaClass.enclosingMethod.name} id: $instanceId")

        listener.onLoad()
    }

    override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
    }

    override fun show() = IronSourceInterstitialManager.show(instanceId, this)
}
