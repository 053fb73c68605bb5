/*
 * Adapts a Tapjoy placement to the RewardedInterstitial contract. load fetches the placement by
 * name and registers this object as both its placement listener and video listener. It then either
 * reports readiness at once or requests content. Tapjoy callbacks are forwarded to the listener on
 * the main dispatcher, and video completion is mapped to reward eligibility. A lock keyed by
 * placement name is tried through tryLock at construction and handed back in destroy. destroy also
 * clears the placement and the listener and cancels the scope, so queued callbacks stop reaching
 * the caller.
 */
package mobi.renreria.adapter.tapjoy.rewardedinterstitial

import android.util.Log

import androidx.lifecycle.LifecycleObserver

import com.tapjoy.TJActionRequest
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJPlacementVideoListener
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
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

class TapjoyRewardedInterstitial(
    private val placementName: String,
    listener: RewardedInterstitialListener
) : RewardedInterstitial, LifecycleObserver, TJPlacementListener, TJPlacementVideoListener {

    /**
     * Set by load, read by show and cleared by destroy.
     */
    private var ad: TJPlacement? = null

    private val TAG = TapjoyRewardedInterstitial::class.simpleName
    private val ENABLE_LOGS = TapjoyInitializer.ENABLE_LOGS

    /**
     * Every forwarded callback goes through here, so listener methods run on the main dispatcher
     * whatever thread Tapjoy calls from. Blocks launched after destroy has cancelled the scope do
     * not run.
     */
    private fun toMainThread(f: () -> Unit) {
        coroutineScopeMain.launch { f() }
    }

    /**
     * Reports the result of the tryLock taken at construction, or false once destroy has run.
     */
    override fun isAdLoadOperationAvailable(): Boolean = isAdLoadOperationAvailable

    //region override : RewardedInterstitial
    private var isAdLoadOperationAvailable = tryLock(placementName, this)

    /**
     * Nullable so destroy can drop it. Every use reads it through ?. so callbacks arriving after
     * destroy are ignored.
     */
    private var _listener: RewardedInterstitialListener? = listener

    private val coroutineScopeMain = CoroutineScope(Dispatchers.Main)

    override fun destroy() {
        ad = null
        _listener = null
        isAdLoadOperationAvailable = false
        tryRelease(placementName, this)
        coroutineScopeMain.cancel()
    }

    override fun load() {
        if (ENABLE_LOGS) {
            // Gets the current method's name from an anonymous object's enclosing method, so the
            // log shows which step ran.
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }

        // Registering this as the placement listener routes the outcome of requestContent to
        // onContentReady or onRequestFailure.
        val tjPlacement =
            Tapjoy.getPlacement(placementName, this).apply {
                setMediationName("Renreria")
                setAdapterVersion(BuildConfig.SDK_VERSION_NAME)
            }
        ad = tjPlacement

        // After destroy the listener is null and load stops here, although the placement has
        // already been stored in ad.
        val listener = _listener ?: return
        if (tjPlacement != null) {
            tjPlacement.setVideoListener(this)
            // Content that is already cached is reported at once, on the calling thread rather
            // than through toMainThread.
            if (tjPlacement.isContentReady) {
                listener.onLoad()
            } else {
                if (Tapjoy.isConnected()) {
                    tjPlacement.requestContent()
                } else {
                    // Without a Tapjoy connection no request is made, and the failure is reported
                    // immediately.
                    listener.onError()
                }
            }
        }
    }

    override fun show() {
        // Showing without ready content, including before load or after destroy, gives a
        // ShowFailed error instead.
        if (ad?.isContentReady == true) ad?.showContent()
        else _listener?.onError(RenreriaAdError(AdErrorType.ShowFailed))
    }
    //endregion

    //region Implementing TJPlacementListener
    override fun onClick(placement: TJPlacement?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }

        toMainThread { _listener?.onClick() }
    }

    override fun onContentDismiss(placement: TJPlacement?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }

        toMainThread { _listener?.onHide() }
    }

    override fun onContentReady(placement: TJPlacement?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }

        toMainThread { _listener?.onLoad() }
    }

    override fun onContentShow(placement: TJPlacement?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }

        // Show is reported before impression, both within one main-thread block.
        toMainThread {
            _listener?.onShow()
            _listener?.onImpression()
        }
    }

    /**
     * Purchase and reward requests are only logged. The reward signal comes from onVideoComplete
     * instead.
     */
    override fun onPurchaseRequest(placement: TJPlacement?, request: TJActionRequest?, productId: String?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }
    }

    override fun onRequestFailure(placement: TJPlacement?, error: TJError?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }

        toMainThread { _listener?.onError() }
    }

    /**
     * Success of the request itself is only logged, and readiness is reported from onContentReady.
     */
    override fun onRequestSuccess(placement: TJPlacement?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }
    }

    override fun onRewardRequest(placement: TJPlacement?, request: TJActionRequest?, itemId: String?, quantity: Int) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }
    }
    //endregion

    //region Implementing TJPlacementVideoListener
    override fun onVideoComplete(placement: TJPlacement?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }

        // A finished video is the point at which the listener is told the user is eligible for the
        // reward.
        toMainThread { _listener?.onEligibleForReward() }
    }

    /**
     * Video errors are logged only and never reach the listener.
     */
    override fun onVideoError(placement: TJPlacement?, message: String?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }
    }

    override fun onVideoStart(placement: TJPlacement?) {
        if (ENABLE_LOGS) {
            val name = object {}.javaClass.enclosingMethod.name
            Log.i(TAG, name)
        }
    }
    //endregion
}
