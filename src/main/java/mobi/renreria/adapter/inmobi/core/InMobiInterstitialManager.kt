/*
 * Routes InMobi interstitial callbacks, keyed by placement id, to at most one registered listener
 * per key. tryAddListener lazily creates one InMobiInterstitial per key with this object as its
 * listener. The hooks given to AutoSubscribeListener point every cached interstitial either at
 * this object or at a no-op listener. Load-phase events find the interstitial's key and notify
 * that key's listeners. Display-phase events go only to the listener passed to the latest show
 * call.
 */
package mobi.renreria.adapter.inmobi.core

import android.app.Activity
import android.util.Log
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import mobi.renreria.sdk.internal.common.AutoSubscribeListener

/**
 * The listener for forwarding events provided by the InMobi SDK to the Renreria SDK.
 */
public object InMobiInterstitialManager : InterstitialAdEventListener() {

    private val TAG = InMobiInterstitialManager::class.simpleName

    /**
     * One interstitial per key, created on first tryAddListener and never removed; getKey scans it
     * to turn a callback's interstitial back into its key.
     */
    private val inmobiInstanceMap = mutableMapOf<Long, InMobiInterstitial>()

    /**
     * Empty subclass, so callbacks it receives do nothing; cached interstitials are pointed at it
     * by the unsubscribe hook.
     */
    private val noopListener: InterstitialAdEventListener = object : InterstitialAdEventListener() {}

    private val listener = AutoSubscribeListener<Long, InterstitialAdEventListener>(
            onSubscribe = {
                inmobiInstanceMap.forEach {
                    it.value.setListener(this@InMobiInterstitialManager)
                }
            },
            onUnsubscribe = {
                inmobiInstanceMap.forEach {
                    it.value.setListener(noopListener)
                }
            },
    )

    /**
     * Target for click, dismiss, display, display-failed and reward callbacks; set by show and
     * cleared by removeListener, so these events reach no one before a show.
     */
    private var currentDisplayingAd: InterstitialAdEventListener? = null

    fun tryAddListener(activity: Activity, key: Long, listener: InterstitialAdEventListener): Boolean {
        // New interstitials start with this object as listener, whatever the current subscription
        // state.
        inmobiInstanceMap[key] ?: run {
            inmobiInstanceMap.getOrPut(key) {
                InMobiInterstitial(activity, key, this)
            }
        }

        // One listener per key: if two ads call with key 123, the first gets true and the second
        // gets false and is not registered until the first is removed.
        return if (this.listener.hasListeners(key)) {
            false
        }
        else {
            this.listener.addListener(key, listener)
            true
        }
    }

    fun removeListener(key: Long, listener: InterstitialAdEventListener) {
        this.listener.removeListener(key, listener)
        // Removing the listener that is currently showing stops later display callbacks from
        // reaching it.
        if (currentDisplayingAd == listener) {
            currentDisplayingAd = null
        }
    }

    fun load(key: Long) {
        inmobiInstanceMap[key]?.load()
    }

    /**
     * The target is replaced before show, so callbacks fired during show already reach it; it is
     * replaced even when no interstitial exists for the key.
     */
    fun show(key: Long, currentDisplayingAd: InterstitialAdEventListener) {
        this.currentDisplayingAd = currentDisplayingAd
        inmobiInstanceMap[key]?.show()
    }

    override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>?) {
        // The anonymous object's enclosingMethod supplies the callback's name as the log message.
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name.toString())
        currentDisplayingAd?.onAdClicked(inMobiInterstitial, map)
    }

    override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name.toString())
        currentDisplayingAd?.onAdDismissed(inMobiInterstitial)
    }

    override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name.toString())
        currentDisplayingAd?.onAdDisplayed(inMobiInterstitial, adMetaInfo)
    }

    override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name.toString())
        currentDisplayingAd?.onAdDisplayFailed(inMobiInterstitial)
    }

    override fun onAdFetchFailed(
        inMobiInterstitial: InMobiInterstitial,
        inMobiAdRequestStatus: InMobiAdRequestStatus,
    ) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name.toString())
        // Load-phase events go to the key's registered listeners, not to currentDisplayingAd;
        // getKey gives null for an interstitial not in the map.
        listener(getKey(inmobiInstanceMap, inMobiInterstitial)) {
            it.onAdFetchFailed(inMobiInterstitial, inMobiAdRequestStatus)
        }
    }

    override fun onAdLoadFailed(
        inMobiInterstitial: InMobiInterstitial,
        inMobiAdRequestStatus: InMobiAdRequestStatus,
    ) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name.toString())
        listener(getKey(inmobiInstanceMap, inMobiInterstitial)) {
            it.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus)
        }
    }

    override fun onAdLoadSucceeded(
        inMobiInterstitial: InMobiInterstitial,
        adMetaInfo: AdMetaInfo,
    ) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name.toString())
        listener(getKey(inmobiInstanceMap, inMobiInterstitial)) {
            it.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo)
        }
    }

    override fun onRewardsUnlocked(
        inMobiInterstitial: InMobiInterstitial,
        map: Map<Any, Any>?,
    ) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name.toString())
        currentDisplayingAd?.onRewardsUnlocked(inMobiInterstitial, map)
    }

    /**
     * Linear scan comparing with equals, returning the first matching key or null; for {7 to a, 9
     * to b} and value b it returns 9.
     */
    private fun <K, V> getKey(map: Map<K, V>, value: V): K? {
        for (key in map.keys) {
            if (value == map[key]) {
                return key
            }
        }
        return null
    }
}
