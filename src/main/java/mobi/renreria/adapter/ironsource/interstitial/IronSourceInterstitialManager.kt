/*
 * Relays IronSource demand-only interstitial callbacks to listeners registered per ad id. The
 * object hands itself to IronSource as its listener through the AutoSubscribeListener's subscribe
 * hook, and a listener that does nothing takes its place on unsubscribe. Each callback is posted
 * to the main dispatcher, and the listener for that id is only then looked up and called. Callers
 * register with tryAddListener, then load and show by id, and remove their listener when done.
 */
package mobi.renreria.adapter.ironsource.interstitial

import android.app.Activity

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import mobi.renreria.sdk.internal.common.AutoSubscribeListener

object IronSourceInterstitialManager : ISDemandOnlyInterstitialListener {

    private var currentDisplayingAd: ISDemandOnlyInterstitialListener? = null
    /**
     * Every callback relay is launched here; it is a var because resetScope replaces it.
     */
    private var scope = CoroutineScope(Dispatchers.Main)
    private fun onMain(f: () -> Unit) {
        scope.launch { f.invoke() }
    }

    /**
     * Cancelling drops relays that have not run yet, and a fresh scope is needed because later
     * launches on a cancelled scope would never run their blocks.
     */
    internal fun resetScope() {
        scope.cancel()
        scope = CoroutineScope(Dispatchers.Main)
    }

    private val listener = AutoSubscribeListener<String, ISDemandOnlyInterstitialListener>(
        onSubscribe = {
            IronSource.setISDemandOnlyInterstitialListener(this)
        },
        // Once nobody listens any more, IronSource gets a listener that does nothing
        onUnsubscribe = {
            IronSource.setISDemandOnlyInterstitialListener(noopIronsourceListener)
        }
    )

    internal val noopIronsourceListener = object : ISDemandOnlyInterstitialListener {
        override fun onInterstitialAdReady(id: String?) = Unit
        override fun onInterstitialAdLoadFailed(id: String?, error: IronSourceError?) = Unit
        override fun onInterstitialAdOpened(id: String?) = Unit
        override fun onInterstitialAdClosed(id: String?) = Unit
        override fun onInterstitialAdShowFailed(id: String?, error: IronSourceError?) = Unit
        override fun onInterstitialAdClicked(id: String?) = Unit
    }

    fun load(activity: Activity, id: String) {
        IronSource.loadISDemandOnlyInterstitial(activity, id)
    }

    /**
     * All six callbacks work the same way: post to main, then deliver to whatever is registered
     * for the id when the block runs.
     */
    override fun onInterstitialAdReady(id: String?) {
        onMain {
            listener(id) { it.onInterstitialAdReady(id) }
        }
    }

    override fun onInterstitialAdLoadFailed(id: String?, error: IronSourceError?) {
        onMain {
            listener(id) { it.onInterstitialAdLoadFailed(id, error) }
        }
    }

    override fun onInterstitialAdOpened(id: String?) {
        onMain {
            listener(id) { it.onInterstitialAdOpened(id) }
        }
    }

    override fun onInterstitialAdClosed(id: String?) {
        onMain {
            listener(id) { it.onInterstitialAdClosed(id) }
        }
    }

    override fun onInterstitialAdShowFailed(id: String?, error: IronSourceError?) {
        onMain {
            listener(id) { it.onInterstitialAdShowFailed(id, error) }
        }
    }

    override fun onInterstitialAdClicked(id: String?) {
        onMain {
            listener(id) { it.onInterstitialAdClicked(id) }
        }
    }

    /**
     * Allows at most one listener per id; a second caller gets false and the first is kept. For
     * example, two callers ask for id A: the first gets true and the second gets false until the
     * first removes itself.
     */
    fun tryAddListener(
        id: String,
        listener: ISDemandOnlyInterstitialListener
    ): Boolean {
        return if (this.listener.hasListeners(id)) {
            false
        } else {
            this.listener.addListener(id, listener)
            true
        }
    }

    /**
     * Also clears the displayed-ad reference when it points at this listener, so the object does
     * not keep hold of it after removal.
     */
    fun removeListener(id: String, listener: ISDemandOnlyInterstitialListener) {
        this.listener.removeListener(id, listener)
        if (currentDisplayingAd == listener) {
            currentDisplayingAd = null
        }
    }

    /**
     * The listener is stored before the show request goes to IronSource.
     */
    fun show(id: String, currentDisplayingAd: ISDemandOnlyInterstitialListener) {
        this.currentDisplayingAd = currentDisplayingAd
        IronSource.showISDemandOnlyInterstitial(id)
    }
}
