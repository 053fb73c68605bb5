/*
 * Loads VAST markup, builds a rendered ad from it and shows it fullscreen through VastActivity,
 * passing the ad's controller events on to the host's callbacks. Both load() and show() run on one
 * Main-dispatcher scope. show() does nothing until a load has stored an ad. After destroy()
 * cancels the scope, coroutines started by load() or show() stop and do not deliver callbacks.
 */
package mobi.renreria.sdk.internal.vast

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.vast.render.RenderedAd
import mobi.renreria.sdk.internal.vast.render.ad.AdControllerEvent

internal class VastFullscreenAd(
    private val activity: Activity,
    private val adm: String,
    private val forceEnableSkip: Boolean = false,
    private val onLoad: () -> Unit,
    private val onShow: () -> Unit,
    private val onImpression: () -> Unit,
    private val onSkip: (() -> Unit)?,
    private val onComplete: () -> Unit,
    private val onClick: () -> Unit,
    private val onHide: () -> Unit,
    private val onError: () -> Unit,
    private val loadVast: VastAdapter = VastServiceLocator.createVastManager(
        screenService = AppServiceLocator.createScreenService(activity),
    ),
) : Destroyable {

    /**
     * Null until a load succeeds. Each later load() replaces it, and a load that fails sets it
     * back to null.
     */
    private var ad: RenderedAd? = null
    private val scope = CoroutineScope(Dispatchers.Main)
    // Each of these callbacks is delivered at most once.
    private var pendingShow: Boolean = true
    private var pendingImpression: Boolean = true
    private var pendingComplete: Boolean = true
    /**
     * New launches in a cancelled scope are cancelled before they run, so load() and show() called
     * after this do nothing.
     */
    override fun destroy() {
        scope.cancel()
    }

    fun load() {
        scope.launch {
            ad = loadVast.load(
                adm,
            )?.let { vast ->
                RenderBuilder(
                    vastResponse = vast,
                ).setSkipOffset(
                    skipOffset = if (forceEnableSkip) 5 else null,
                ).build()
            }
            // A null result from loadVast.load leads to onError instead of onLoad.
            if (ad != null)
                onLoad()
            else
                onError()
        }
    }

    fun show() {
        scope.launch {
            val renderedAd = ad
            if (renderedAd != null) {
                // onShow fires only on the first show. Later show() calls still open the ad again.
                if (pendingShow) {
                    pendingShow = false
                    onShow()
                }
                VastActivity.showAd(
                    ad = renderedAd,
                    activity = activity,
                ) { event ->
                    when (event) {
                        AdControllerEvent.Impression ->
                            if (pendingImpression) {
                                pendingImpression = false
                                onImpression()
                            }
                        // Skip and Error have no once-only flag, so they fire every time the event
                        // arrives. If onSkip is null, skips are ignored.
                        AdControllerEvent.Skip ->
                            onSkip?.invoke()
                        AdControllerEvent.Error -> {
                            onError()
                        }
                        AdControllerEvent.Complete ->
                            if (pendingComplete) {
                                pendingComplete = false
                                onComplete()
                            }
                        AdControllerEvent.ClickThrough -> onClick()
                        // Any other event is ignored.
                        AdControllerEvent.Dismiss -> onHide()
                        else -> {}
                    }
                }
            }
        }
    }
}
