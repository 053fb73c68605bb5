/*
 * Wraps one AdColony interstitial for one zone and forwards AdColony callbacks to the SDK's
 * InterstitialListener. Construction claims the zone through tryLock. load runs on a main-thread
 * coroutine that takes the shared adLoadMutex before requesting. The fill or no-fill callback
 * releases that mutex, guarded by needToUnlockAdLoadMutex so it is unlocked once. destroy releases
 * any held mutex, cancels the scope and drops the zone claim, so a fill that arrives later is
 * destroyed instead of kept.
 */
package mobi.renreria.adapter.adcolony.interstitial

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import mobi.renreria.adapter.adcolony.core.adLoadMutex
import mobi.renreria.adapter.adcolony.core.tryLock
import mobi.renreria.adapter.adcolony.core.tryRelease
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

internal class AdColonyInterstitial(
    private val zoneId: String,
    private val listener: InterstitialListener,
    private val adm: String? = null,
) : Interstitial, AdColonyInterstitialListener() {
    private var ad: com.adcolony.sdk.AdColonyInterstitial? = null
    private var needToUnlockAdLoadMutex: Boolean = false

    private var adLoadOperationAvailable: Boolean

    init {
        // Holds whatever tryLock returns for this zone and instance; isAdLoadOperationAvailable
        // reports it, and destroy clears it.
        adLoadOperationAvailable = tryLock(zoneId, this@AdColonyInterstitial)
    }

    override fun destroy() {
        if (needToUnlockAdLoadMutex) {
            adLoadMutex.unlock()
            needToUnlockAdLoadMutex = false
        }
        scope.cancel()

        ad?.destroy()
        ad = null
        adLoadOperationAvailable = false

        tryRelease(zoneId, this@AdColonyInterstitial)
    }

    override fun isAdLoadOperationAvailable(): Boolean {
        return adLoadOperationAvailable
    }

    override fun load() {
        scope.launch {
            // Only one AdColony request runs at a time; the mutex is released once the request completes
            adLoadMutex.lock()
            // Set right after locking, so whichever of destroy, onRequestFilled or
            // onRequestNotFilled runs first does the single unlock.
            needToUnlockAdLoadMutex = true
            // Options carry the bid markup under the "adm" key only when adm is non-null;
            // otherwise null options are passed.
            AdColony.requestInterstitial(
                zoneId,
                this@AdColonyInterstitial,
                adm?.let { AdColonyAdOptions().setOption("adm", it) },
            )
        }
    }

    override fun onClicked(ad: com.adcolony.sdk.AdColonyInterstitial?) {
        super.onClicked(ad)
        listener.onClick()
    }

    override fun onClosed(ad: com.adcolony.sdk.AdColonyInterstitial?) {
        super.onClosed(ad)
        listener.onHide()
    }

    override fun onExpiring(ad: com.adcolony.sdk.AdColonyInterstitial?) {
        super.onExpiring(ad)
        // Expiry is reported as a plain error with no error object.
        listener.onError()
    }

    override fun onOpened(ad: com.adcolony.sdk.AdColonyInterstitial?) {
        super.onOpened(ad)
        listener.onShow()
        // Opening counts as both a show and an impression.
        listener.onImpression()
    }

    override fun onRequestFilled(ad: com.adcolony.sdk.AdColonyInterstitial?) {
        if (needToUnlockAdLoadMutex) {
            adLoadMutex.unlock()
            needToUnlockAdLoadMutex = false
        }
        // destroy cancels the scope, so a fill that arrives after it is destroyed and never
        // reaches the listener.
        if (!scope.isActive) {
            ad?.destroy()
            return
        }

        // A null fill stores nothing and does not call onLoad.
        if (ad != null) {
            this.ad = ad
            listener.onLoad()
        }
    }

    override fun onRequestNotFilled(zone: AdColonyZone?) {
        super.onRequestNotFilled(zone)
        if (needToUnlockAdLoadMutex) {
            adLoadMutex.unlock()
            needToUnlockAdLoadMutex = false
        }
        listener.onError()
    }

    override fun show() {
        // An expired ad fails with ShowFailed; if no ad was stored, show does nothing.
        if (ad?.isExpired == true) {
            listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
            return
        }
        ad?.show()
    }

    /**
     * The main dispatcher keeps load on the main thread; isActive on this scope is how callbacks
     * detect destroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
}
