/*
 * Adapts an AdColony zone's rewarded interstitial to the SDK's RewardedInterstitial contract and
 * relays AdColony callbacks to the given listener. load starts a main-thread coroutine that waits
 * for the shared adLoadMutex and then requests an ad. The mutex is released once, by whichever of
 * onRequestFilled, onRequestNotFilled or destroy runs first, and needToUnlockAdLoadMutex guards
 * this. A filled ad is kept until show, which registers this object for rewards so onReward can
 * report eligibility. destroy cancels the scope, so a fill arriving afterwards is destroyed
 * instead of delivered.
 */
package mobi.renreria.adapter.adcolony.rewardedinterstitial

import android.util.Log

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import mobi.renreria.adapter.adcolony.core.AdColonyInitializer
import mobi.renreria.adapter.adcolony.core.adLoadMutex
import mobi.renreria.adapter.adcolony.core.tryLock
import mobi.renreria.adapter.adcolony.core.tryRelease
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

/**
 * When adm is given, it is passed to the request as the "adm" option; otherwise the request
 * carries no options.
 */
class AdColonyRewardedInterstitial(
    private val zoneId: String,
    private val listener: RewardedInterstitialListener,
    private val adm: String? = null
) : AdColonyInterstitialListener(), RewardedInterstitial, AdColonyRewardListener {
    val TAG = AdColonyRewardedInterstitial::class.simpleName
    private var ad: AdColonyInterstitial? = null
    /**
     * True only between taking adLoadMutex in load and the first release, so the mutex is unlocked
     * at most once per lock.
     */
    private var needToUnlockAdLoadMutex: Boolean = false
    /**
     * Set from tryLock when the object is built, exposed through isAdLoadOperationAvailable, and
     * cleared in destroy.
     */
    private var isAdLoadOperationAvailable: Boolean = false
    /**
     * Bound to the main dispatcher; onRequestFilled checks whether it has been cancelled to detect
     * a destroyed adapter.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        isAdLoadOperationAvailable = tryLock(zoneId, this)
    }

    override fun destroy() {
        // Destroying while a request is pending releases the mutex here, and the later fill or
        // no-fill callback then skips its own unlock.
        if (needToUnlockAdLoadMutex){
            adLoadMutex.unlock()
            needToUnlockAdLoadMutex = false
        }
        // Also stops a load coroutine that is still waiting for the mutex.
        scope.cancel()
        ad?.destroy()
        ad = null

        if (AdColonyInitializer.ENABLE_LOGS) Log.i(TAG, object{}.javaClass.enclosingMethod.name)
        isAdLoadOperationAvailable = false
        tryRelease(zoneId, this)
    }

    override fun isAdLoadOperationAvailable() = isAdLoadOperationAvailable

    override fun load() {
        if (AdColonyInitializer.ENABLE_LOGS) Log.i(TAG, object{}.javaClass.enclosingMethod.name)
        scope.launch {
            // Only one AdColony request runs at a time; released once the request is answered
            adLoadMutex.lock()
            needToUnlockAdLoadMutex = true
            // The coroutine holds the mutex across this call; it is freed in a request callback or
            // in destroy.
            AdColony.requestInterstitial(
                zoneId,
                this@AdColonyRewardedInterstitial,
                adm?.let{AdColonyAdOptions().setOption("adm", adm)}
            )
        }
    }

    override fun onClicked(ad: AdColonyInterstitial?) {
        super.onClicked(ad)
        listener.onClick()
        if (AdColonyInitializer.ENABLE_LOGS) Log.i(TAG, object{}.javaClass.enclosingMethod.name)
    }

    override fun onClosed(ad: AdColonyInterstitial?) {
        super.onClosed(ad)
        listener.onHide()
        if (AdColonyInitializer.ENABLE_LOGS) Log.i(TAG, object{}.javaClass.enclosingMethod.name)
    }

    override fun onExpiring(ad: AdColonyInterstitial?) {
        super.onExpiring(ad)
        // An expiring ad can no longer be shown, so it is reported as an error.
        listener.onError()
        if (AdColonyInitializer.ENABLE_LOGS) Log.i(TAG, object{}.javaClass.enclosingMethod.name)
    }

    override fun onOpened(ad: AdColonyInterstitial?) {
        super.onOpened(ad)
        listener.onShow()
        // Opening counts as both a show and an impression.
        listener.onImpression()
        if (AdColonyInitializer.ENABLE_LOGS) Log.i(TAG, object{}.javaClass.enclosingMethod.name)
    }

    override fun onRequestFilled(ad: AdColonyInterstitial?) {
        if (needToUnlockAdLoadMutex){
            adLoadMutex.unlock()
            needToUnlockAdLoadMutex = false
        }
        // The scope is inactive only after destroy, so an ad arriving then is freed and never
        // stored or reported.
        if (!scope.isActive){
            ad?.destroy()
            return
        }
        if (ad != null) {
            this.ad = ad
            listener.onLoad()
        }
        if (AdColonyInitializer.ENABLE_LOGS) Log.i(TAG, object{}.javaClass.enclosingMethod.name)
    }

    override fun onRequestNotFilled(zone: AdColonyZone?) {
        super.onRequestNotFilled(zone)
        if (needToUnlockAdLoadMutex) {
            adLoadMutex.unlock()
            needToUnlockAdLoadMutex = false
        }
        listener.onError()
        if (AdColonyInitializer.ENABLE_LOGS) Log.i(TAG, object{}.javaClass.enclosingMethod.name)
    }

    override fun onReward(reward: AdColonyReward) {
        // Only rewards for this object's zone are reported.
        if (reward.zoneID == zoneId) {
            listener.onEligibleForReward()
        }
        if (AdColonyInitializer.ENABLE_LOGS) Log.i(TAG, object{}.javaClass.enclosingMethod.name)
    }

    override fun show() {
        if (AdColonyInitializer.ENABLE_LOGS) Log.i(TAG, object{}.javaClass.enclosingMethod.name)
        // An expired ad is reported as ShowFailed and never shown.
        if (ad?.isExpired == true) {
            listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
            return
        }
        // Registered just before showing so that onReward receives the reward for this ad.
        AdColony.setRewardListener(this)
        ad?.show()
    }
}
