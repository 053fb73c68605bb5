/*
 * Wraps one Tapjoy placement as an Interstitial. Construction claims the placement name in the
 * shared registry. load fetches the placement, and then either reports content that is already
 * ready or requests it. Tapjoy's placement callbacks are relayed to the listener on the main
 * dispatcher. destroy drops the placement and the listener, releases the claim and cancels the
 * scope, so later callbacks reach no listener. Purchase, reward and request-success callbacks only
 * log.
 */
package mobi.renreria.adapter.tapjoy.interstitial

import android.util.Log

import androidx.lifecycle.LifecycleObserver

import com.tapjoy.TJActionRequest
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.Tapjoy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import mobi.renreria.adapter.tapjoy.core.BuildConfig
import mobi.renreria.adapter.tapjoy.core.TapjoyInitializer
import mobi.renreria.adapter.tapjoy.core.tryLock
import mobi.renreria.adapter.tapjoy.core.tryRelease
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

class TapjoyInterstitial(
    private val placementName: String,
    listener: InterstitialListener
) : Interstitial, LifecycleObserver, TJPlacementListener {

    private val TAG = TapjoyInterstitial::class.java.simpleName
    private val ENABLE_LOGS = TapjoyInitializer.ENABLE_LOGS

    /**
     * The lock is taken at construction. A second instance for the same placement name gets false
     * until the first one is destroyed.
     */
    private var isAdLoadOperationAvailable = tryLock(placementName, this)

    private val coroutineScopeMain = CoroutineScope(Dispatchers.Main)

    /**
     * Kept nullable so that destroy can detach it. Every relay then becomes a no-op.
     */
    private var _listener: InterstitialListener? = listener

    private var ad: TJPlacement? = null

    /**
     * Listener calls made through here run on the main dispatcher. Once destroy has cancelled the
     * scope, launched blocks no longer run.
     */
    private fun toMainThread(f: () -> Unit) {
        coroutineScopeMain.launch { f() }
    }

    override fun destroy() {
        ad = null
        _listener = null
        isAdLoadOperationAvailable = false
        // tryRelease removes the entry only when this instance holds the lock, so destroying an
        // instance that lost the lock leaves the owner's claim in place.
        tryRelease(placementName, this)
        coroutineScopeMain.cancel()
    }

    override fun isAdLoadOperationAvailable(): Boolean = isAdLoadOperationAvailable

    override fun load() {
        if (ENABLE_LOGS) {
            // Reads the current method's name through the anonymous object's enclosing method, so
            // each callback logs its own name.
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }

        // Each load fetches a fresh placement with this adapter as its listener, replacing any
        // earlier one.
        ad = Tapjoy.getPlacement(placementName, this).also {
            it.setMediationName("Renreria")
            it.setAdapterVersion(BuildConfig.SDK_VERSION_NAME)
        }

        if (ad != null && _listener != null) {
            // Ready content reports onLoad directly rather than through the main dispatcher. When
            // connected, requestContent runs and its outcome arrives later as onContentReady or
            // onRequestFailure. When not connected, onError is reported without any request.
            when {
                ad!!.isContentReady -> _listener?.onLoad()
                Tapjoy.isConnected() -> ad!!.requestContent() // check result at callback
                else -> _listener?.onError()
            }
        }
    }

    override fun onClick(tapjoyPlacement: TJPlacement?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }
        toMainThread {
            _listener?.onClick()
        }
    }

    override fun onContentDismiss(tapjoyPlacement: TJPlacement?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }
        toMainThread {
            _listener?.onHide()
        }
    }

    override fun onContentReady(tapjoyPlacement: TJPlacement?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }
        toMainThread {
            _listener?.onLoad()
        }
    }

    override fun onContentShow(tapjoyPlacement: TJPlacement?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }
        // A single show event produces both onShow and onImpression, in that order.
        toMainThread {
            _listener?.onShow()
            _listener?.onImpression()
        }
    }

    override fun onPurchaseRequest(
        tapjoyPlacement: TJPlacement?,
        tjActionRequest: TJActionRequest?,
        productId: String?
    ) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }
    }

    override fun onRequestFailure(tapjoyPlacement: TJPlacement?, tjError: TJError?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, "${name}params: ${tapjoyPlacement?.name} ${tjError?.message}")
        }
        toMainThread {
            _listener?.onError()
        }
    }

    /**
     * Load success is signalled by onContentReady, so nothing is reported here.
     */
    override fun onRequestSuccess(tapjoyPlacement: TJPlacement?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }
    }

    override fun onRewardRequest(
        tapjoyPlacement: TJPlacement?,
        tjActionRequest: TJActionRequest?,
        itemId: String?,
        quantity: Int
    ) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }
    }

    /**
     * A missing placement or content that is not ready reports ShowFailed instead of calling
     * showContent.
     */
    override fun show() {
        if (ad == null || ad?.isContentReady == false) {
            _listener?.onError(RenreriaAdError(AdErrorType.ShowFailed))
        } else {
            ad?.showContent()
        }
    }
}
