/*
 * Routes Chartboost's single global delegate callbacks for interstitial and rewarded video ads to
 * per-placement adapter delegates. Load-phase callbacks (cached, failed to load) are looked up in
 * an AutoSubscribeListener by a Key made of the location plus the ad kind. Display-phase callbacks
 * (display, click, complete, dismiss) go to whichever delegate the last successful show call
 * recorded. Callers register with tryAdd*Listener, request an ad with load*, and then call show*.
 * A show call records the delegate only when Chartboost reports a cached ad, and dismissal or
 * removing that listener clears it again.
 */
package mobi.renreria.adapter.chartboost.core

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ChartboostDelegate
import com.chartboost.sdk.Model.CBError
import mobi.renreria.sdk.internal.common.AutoSubscribeListener

object ChartboostFullscreenAdManager: ChartboostDelegate() {

    /**
     * Delegate of the ad currently on screen; it receives every display-phase callback whatever
     * location argument the SDK passes.
     */
    private var currentDisplayingAd: ChartboostDelegate? = null
    /**
     * The subscription hooks tie the Chartboost delegate to this object: one installs it and the
     * other resets the SDK delegate to null.
     */
    private val listener = AutoSubscribeListener<Key, ChartboostDelegate>(onSubscribe = {
        Chartboost.setDelegate(ChartboostFullscreenAdManager)
    }, onUnsubscribe = {
        Chartboost.setDelegate(null)
    })

    override fun didCacheInterstitial(location: String?) {
        super.didCacheInterstitial(location)
        // Cache results are matched on the location and the interstitial flag, so a rewarded
        // listener on the same location never sees them.
        listener.invoke(Key(location, false)) {
            it.didCacheInterstitial(location)
        }
    }

    override fun didClickInterstitial(location: String?) {
        super.didClickInterstitial(location)
        currentDisplayingAd?.didClickInterstitial(location)
    }

    override fun didCompleteInterstitial(location: String?) {
        super.didCompleteInterstitial(location)
        currentDisplayingAd?.didCompleteInterstitial(location)
    }

    override fun didDismissInterstitial(location: String?) {
        super.didDismissInterstitial(location)
        currentDisplayingAd?.didDismissInterstitial(location)
        // Cleared after the dismiss is forwarded, so a later stray display-phase callback does not
        // reach a finished ad.
        currentDisplayingAd = null
    }

    override fun didDisplayInterstitial(location: String?) {
        super.didDisplayInterstitial(location)
        currentDisplayingAd?.didDisplayInterstitial(location)
    }

    override fun didFailToLoadInterstitial(
        location: String?,
        error: CBError.CBImpressionError?
    ) {
        super.didFailToLoadInterstitial(location, error)
        listener.invoke(Key(location, false)) {
            it.didFailToLoadInterstitial(location, error)
        }
    }

    override fun didCacheRewardedVideo(location: String?) {
        super.didCacheRewardedVideo(location)
        listener.invoke(Key(location, true)) {
            it.didCacheRewardedVideo(location)
        }
    }

    override fun didClickRewardedVideo(location: String?) {
        super.didClickRewardedVideo(location)
        currentDisplayingAd?.didClickRewardedVideo(location)
    }

    override fun didCompleteRewardedVideo(location: String?, reward: Int) {
        super.didCompleteRewardedVideo(location, reward)
        currentDisplayingAd?.didCompleteRewardedVideo(location, reward)
    }

    override fun didDismissRewardedVideo(location: String?) {
        super.didDismissRewardedVideo(location)
        currentDisplayingAd?.didDismissRewardedVideo(location)
        currentDisplayingAd = null
    }

    override fun didDisplayRewardedVideo(location: String?) {
        super.didDisplayRewardedVideo(location)
        currentDisplayingAd?.didDisplayRewardedVideo(location)
    }

    override fun didFailToLoadRewardedVideo(
        location: String?,
        error: CBError.CBImpressionError?
    ) {
        super.didFailToLoadRewardedVideo(location, error)
        listener.invoke(Key(location, true)) {
            it.didFailToLoadRewardedVideo(location, error)
        }
    }

    fun tryAddInterstitialListener(location: String, listener: ChartboostDelegate) : Boolean {
        return tryAddListener(location, false, listener)
    }

    fun tryAddRewardedListener(location: String, listener: ChartboostDelegate) : Boolean {
        return tryAddListener(location, true, listener)
    }

    fun removeInterstitialListener(location: String, listener: ChartboostDelegate) {
        removeListener(location, false, listener)
    }

    fun removeRewardedListener(location: String, listener: ChartboostDelegate) {
        removeListener(location, true, listener)
    }

    private fun tryAddListener(location: String, isRewarded: Boolean, listener: ChartboostDelegate): Boolean {
        val key = Key(location, isRewarded)
        // Allows at most one listener per key. For example, a second interstitial registration for
        // "home" returns false, while a rewarded registration for "home" builds a different Key
        // and succeeds.
        if (this.listener.hasListeners(key)) {
            return false
        }

        this.listener.addListener(key, listener)
        return true
    }

    private fun removeListener(location: String, isRewarded: Boolean, listener: ChartboostDelegate) {
        this.listener.removeListener(Key(location, isRewarded), listener)

        // Also drops the on-screen delegate when it is the one being removed, so display callbacks
        // stop reaching a detached adapter.
        if (currentDisplayingAd == listener) {
            currentDisplayingAd = null
        }
    }

    fun loadInterstitial(location: String) {
        Chartboost.cacheInterstitial(location)
    }

    fun showInterstitial(location: String, currentDisplayingAd: ChartboostDelegate) : Boolean {
        // Showing needs a cached ad. When there is none, the previously recorded delegate is left
        // as it was and Chartboost is not asked to show anything.
        return if (Chartboost.hasInterstitial(location)) {
            // Set before the show call so that the display callbacks which follow are routed to
            // this delegate.
            this.currentDisplayingAd = currentDisplayingAd
            Chartboost.showInterstitial(location)
            true
        } else {
            false
        }
    }


    fun loadRewarded(location: String) {
        Chartboost.cacheRewardedVideo(location)
    }

    fun showRewarded(location: String, currentDisplayingAd: ChartboostDelegate) : Boolean {
        return if (Chartboost.hasRewardedVideo(location)) {
            this.currentDisplayingAd = currentDisplayingAd
            Chartboost.showRewardedVideo(location)
            true
        } else {
            false
        }
    }


    /**
     * Location is nullable because the SDK callbacks supply String?. Data class equality makes
     * keys built from equal values reach the same listeners.
     */
    private data class Key(val location: String?, val isRewarded: Boolean)
}
