/*
 * Relays rewarded-ad events from one shared object to whichever mediation host set it up last: an
 * AppLovin MAX adapter listener or an AdMob load callback. Each getRewardedAdListener overload
 * clears the other host's references and returns the object itself, so events reach only one host
 * at a time. For AdMob, a successful load passes the stored ad to the load callback's onSuccess,
 * and the callback it returns receives later display, click, reward and close events. Because the
 * state is global, a new setup replaces the listeners of any earlier ad.
 */
package `in`.mellavo.admon.multiMediation.AdmobCustomAdapter

import android.os.Bundle
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback

object EcaRewardedAdListener {
    /**
     * Set only by the MAX overload and nulled by the AdMob overload.
     */
    private var maxRewardedAdapterListener: MaxRewardedAdapterListener? = null
    /**
     * Filled only from the load callback's onSuccess result, so AdMob hears display, click, reward
     * and close events only after a load succeeds.
     */
    private var admobRewardedAdCallback: MediationRewardedAdCallback? = null
    /**
     * The ad handed back to AdMob through onSuccess when loading succeeds.
     */
    private var admobMediationRewardedAd: MediationRewardedAd? = null
    /**
     * Gets onSuccess on load or onFailure on load failure.
     */
    private var admobLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>? =
        null

    /**
     * Nulls all three AdMob fields so later events are not also reported to an ad that AdMob set
     * up earlier; a null argument leaves no host listening.
     */
    fun getRewardedAdListener(maxRewardedAdapterListener: MaxRewardedAdapterListener?): EcaRewardedAdListener {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: getRewardedAdListener for Max mediation")
        this@EcaRewardedAdListener.maxRewardedAdapterListener = maxRewardedAdapterListener
        admobRewardedAdCallback = null
        admobMediationRewardedAd = null
        admobLoadCallback = null
        return this@EcaRewardedAdListener
    }

    /**
     * Clears the MAX listener so events that follow go only to the AdMob callbacks.
     */
    fun getRewardedAdListener(
        admobMediationRewardedAd: MediationRewardedAd?,
        loadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ): EcaRewardedAdListener {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: getRewardedAdListener for AdMob mediation")
        this@EcaRewardedAdListener.admobMediationRewardedAd = admobMediationRewardedAd
        admobLoadCallback = loadCallback
        maxRewardedAdapterListener = null
        return this@EcaRewardedAdListener
    }

    fun onRewardedAdClicked() {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: onRewardedAdClicked")
        maxRewardedAdapterListener?.onRewardedAdClicked()
        admobRewardedAdCallback?.reportAdClicked()
    }

    /**
     * The bundle is passed only to MAX; AdMob's click report takes no extras.
     */
    fun onRewardedAdClicked(extraInfo: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: onRewardedAdClicked with bundle")
        maxRewardedAdapterListener?.onRewardedAdClicked(extraInfo)
        admobRewardedAdCallback?.reportAdClicked()
    }

    /**
     * AdMob receives impression, then opened, then video start, all from the single display event.
     */
    fun onRewardedAdDisplayed() {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: onRewardedAdDisplayed")
        maxRewardedAdapterListener?.onRewardedAdDisplayed()
        admobRewardedAdCallback?.reportAdImpression()
        admobRewardedAdCallback?.onAdOpened()
        admobRewardedAdCallback?.onVideoStart()
    }

    fun onRewardedAdDisplayed(extraInfo: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: onRewardedAdDisplayed with bundle")
        maxRewardedAdapterListener?.onRewardedAdDisplayed(extraInfo)
        admobRewardedAdCallback?.reportAdImpression()
        admobRewardedAdCallback?.onAdOpened()
        admobRewardedAdCallback?.onVideoStart()
    }

    /**
     * Video complete is always reported before closed, whether or not a reward was earned.
     */
    fun onRewardedAdHidden() {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: onRewardedAdHidden")
        maxRewardedAdapterListener?.onRewardedAdHidden()
        admobRewardedAdCallback?.onVideoComplete()
        admobRewardedAdCallback?.onAdClosed()
    }

    fun onRewardedAdHidden(extraInfo: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: onRewardedAdHidden with bundle")
        maxRewardedAdapterListener?.onRewardedAdHidden(extraInfo)
        admobRewardedAdCallback?.onVideoComplete()
        admobRewardedAdCallback?.onAdClosed()
    }

    fun onRewardedAdLoaded() {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: onRewardedAdLoaded")
        maxRewardedAdapterListener?.onRewardedAdLoaded()
        // Both values are copied into locals so the null check can smart-cast them. If either is
        // missing, as in MAX mode, onSuccess is not called and no callback is stored.
        val rewardedAd = admobMediationRewardedAd
        val loadCallback = admobLoadCallback
        if (rewardedAd != null && loadCallback != null) {
            admobRewardedAdCallback = loadCallback.onSuccess(rewardedAd)
        }
    }

    fun onRewardedAdLoaded(extraInfo: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: onRewardedAdLoaded with bundle")
        maxRewardedAdapterListener?.onRewardedAdLoaded(extraInfo)
        val rewardedAd = admobMediationRewardedAd
        val loadCallback = admobLoadCallback
        if (rewardedAd != null && loadCallback != null) {
            admobRewardedAdCallback = loadCallback.onSuccess(rewardedAd)
        }
    }

    /**
     * The same integer goes to both hosts, so errorCode 3 becomes MaxAdapterError(3) and
     * AdError(3, "Failed to load rewarded ad", "ADMON"). Stored fields are left unchanged.
     */
    fun onRewardedAdLoadFailed(errorCode: Int) {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: onRewardedAdLoadFailed with errorCode: $errorCode")
        maxRewardedAdapterListener?.onRewardedAdLoadFailed(MaxAdapterError(errorCode))
        admobLoadCallback?.onFailure(AdError(errorCode, "Failed to load rewarded ad", "ADMON"))
    }

    /**
     * AdMob hears about a failure to show only if an earlier load produced a callback.
     */
    fun onRewardedAdDisplayFailed(errorCode: Int) {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: onRewardedAdDisplayFailed with errorCode: $errorCode")
        maxRewardedAdapterListener?.onRewardedAdDisplayFailed(MaxAdapterError(errorCode))
        admobRewardedAdCallback?.onAdFailedToShow(
            AdError(errorCode, "Failed to show rewarded ad", "ADMON")
        )
    }

    fun onRewardedAdDisplayFailed(errorCode: Int, extraInfo: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: onRewardedAdDisplayFailed with errorCode: $errorCode and bundle")
        maxRewardedAdapterListener?.onRewardedAdDisplayFailed(MaxAdapterError(errorCode), extraInfo)
        admobRewardedAdCallback?.onAdFailedToShow(
            AdError(errorCode, "Failed to show rewarded ad", "ADMON")
        )
    }

    /**
     * MAX gets a reward object carrying this amount and an empty label. AdMob's onUserEarnedReward
     * is called without the amount.
     */
    fun onUserRewarded(amount: Int) {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: onUserRewarded with amount: $amount")
        val reward = object : MaxReward {
            override fun getAmount(): Int  {
                return amount
            }

            override fun getLabel(): String {
                return ""
            }
        }
        maxRewardedAdapterListener?.onUserRewarded(reward)
        admobRewardedAdCallback?.onUserEarnedReward()
    }

    /**
     * Same as the overload above, but the bundle also goes to MAX; AdMob still gets no amount or
     * extras.
     */
    fun onUserRewarded(amount: Int, extraInfo: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Rewarded: onUserRewarded with amount: $amount and bundle")
        val reward = object : MaxReward {
            override fun getAmount(): Int  {
                return amount
            }

            override fun getLabel(): String {
                return ""
            }
        }
        maxRewardedAdapterListener?.onUserRewarded(reward, extraInfo)
        admobRewardedAdCallback?.onUserEarnedReward()
    }
}
