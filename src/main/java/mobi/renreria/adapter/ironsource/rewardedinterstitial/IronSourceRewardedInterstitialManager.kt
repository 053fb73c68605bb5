/*
 * Routes events between the IronSource demand-only rewarded video API and the per-instance ads,
 * process-wide. This object is the single listener set on the SDK, and it relays each callback on
 * the main dispatcher to the ad registered under that callback's instance id. Ads join through
 * tryAddListener when they are constructed and leave through removeListener on destroy. Load and
 * show call the SDK directly, and show also records which ad is on screen.
 */
package mobi.renreria.adapter.ironsource.rewardedinterstitial

import android.app.Activity

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import mobi.renreria.sdk.internal.common.AutoSubscribeListener

object IronSourceRewardedInterstitialManager :
    ISDemandOnlyRewardedVideoListener {
    /**
     * This is a var so that resetScope can replace a cancelled scope.
     */
    private var scope = CoroutineScope(context = Dispatchers.Main)

    // Runs f on the main dispatcher.
    private fun onMain(f: () -> Unit) {
        // Each callback is launched as a coroutine on Main, so ads receive it on the main thread,
        // after the SDK call has already returned.
        scope.launch { f() }
    }

    /**
     * Cancelling drops callbacks that are queued but have not run yet. A fresh scope is needed
     * because coroutines launched in a cancelled scope never run their body.
     */
    internal fun resetScope() {
        scope.cancel()
        scope = CoroutineScope(Dispatchers.Main)
    }

    fun load(activity: Activity, id: String) {
        IronSource.loadISDemandOnlyRewardedVideo(activity, id)
    }

    /**
     * This is a registry of ads keyed by instance id. Its subscribe hook makes this object the SDK
     * listener, and its unsubscribe hook installs the no-op listener in its place.
     */
    private val listener = AutoSubscribeListener<String, ISDemandOnlyRewardedVideoListener>(
        onSubscribe = { IronSource.setISDemandOnlyRewardedVideoListener(this) },
        onUnsubscribe = { IronSource.setISDemandOnlyRewardedVideoListener(noopIronsourceListener) }
    )

    /**
     * For example, a click reported for instance "a" reaches only the ad registered under "a"; the
     * nullable instanceId is passed through unchanged as the key.
     */
    override fun onRewardedVideoAdClicked(instanceId: String?) = onMain {
        listener.invoke(
            key = instanceId,
            action = { it.onRewardedVideoAdClicked(instanceId) }
        )
    }

    override fun onRewardedVideoAdClosed(instanceId: String?) = onMain {
        listener.invoke(
            key = instanceId,
            action = { it.onRewardedVideoAdClosed(instanceId) }
        )
    }

    override fun onRewardedVideoAdLoadFailed(
        instanceId: String?,
        error: IronSourceError?
    ) = onMain {
        listener.invoke(
            key = instanceId,
            action = { it.onRewardedVideoAdLoadFailed(instanceId, error) }
        )
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) = onMain {
        listener.invoke(
            key = instanceId,
            action = { it.onRewardedVideoAdLoadSuccess(instanceId) }
        )
    }

    override fun onRewardedVideoAdOpened(instanceId: String?) = onMain {
        listener.invoke(
            key = instanceId,
            action = { it.onRewardedVideoAdOpened(instanceId) }
        )
    }

    override fun onRewardedVideoAdRewarded(instanceId: String?) = onMain {
        listener.invoke(
            key = instanceId,
            action = { it.onRewardedVideoAdRewarded(instanceId) }
        )
    }

    override fun onRewardedVideoAdShowFailed(
        instanceId: String?,
        error: IronSourceError?
    ) = onMain {
        listener.invoke(
            key = instanceId,
            action = { it.onRewardedVideoAdShowFailed(instanceId, error) }
        )
    }

    fun removeListener(id: String, listener: ISDemandOnlyRewardedVideoListener) {
        this.listener.removeListener(id, listener)
        // The comparison uses ==, so the on-screen reference is cleared only when the ad being
        // removed is the one that was shown.
        if (currentDisplayingAd == listener) currentDisplayingAd = null
    }

    /**
     * Installed by the unsubscribe hook, so SDK events arriving after that are ignored.
     */
    private val noopIronsourceListener = object : ISDemandOnlyRewardedVideoListener {
        override fun onRewardedVideoAdClicked(instanceId: String?) {}
        override fun onRewardedVideoAdClosed(instanceId: String?) {}
        override fun onRewardedVideoAdLoadFailed(
            instanceId: String?,
            error: IronSourceError?
        ) {
        }

        override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {}
        override fun onRewardedVideoAdOpened(instanceId: String?) {}
        override fun onRewardedVideoAdRewarded(instanceId: String?) {}
        override fun onRewardedVideoAdShowFailed(
            instanceId: String?,
            error: IronSourceError?
        ) {
        }
    }

    private var currentDisplayingAd: ISDemandOnlyRewardedVideoListener? = null

    /**
     * Neither the id nor the loaded state is checked against the ad being recorded.
     */
    fun show(id: String, currentDisplayingAd: ISDemandOnlyRewardedVideoListener) {
        this.currentDisplayingAd = currentDisplayingAd
        IronSource.showISDemandOnlyRewardedVideo(id)
    }

    /**
     * The first registration wins. If two ads are created with id "x", the first gets true, and
     * the second gets false and is never added to the registry.
     */
    fun tryAddListener(
        id: String,
        listener: ISDemandOnlyRewardedVideoListener
    ): Boolean {
        return if (this.listener.hasListeners(id)) {
            false
        } else {
            this.listener.addListener(
                id = id,
                listener = listener
            )
            true
        }
    }
}
