/*
 * Hosts a full-screen VAST ad. The activity builds linear and companion controllers from renderers
 * in its layout and joins them under one AdController, then restores saved state or shows the ad
 * passed in the launching intent. Controller events are re-emitted on a shared flow in the
 * companion object, which showAd collects to forward them to its caller while it starts the
 * activity. A weak reference to the live instance lets showAd close the activity once an Error or
 * Dismiss arrives or its collector is cancelled.
 */
package mobi.renreria.sdk.internal.vast

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import mobi.renreria.sdk.R
import mobi.renreria.sdk.internal.common.ExternalLinkHandlerImpl
import mobi.renreria.sdk.internal.common.hideSystemUI
import mobi.renreria.sdk.internal.vast.render.AdRestoreState
import mobi.renreria.sdk.internal.vast.render.RenderedAd
import mobi.renreria.sdk.internal.vast.render.ad.AdController
import mobi.renreria.sdk.internal.vast.render.ad.AdControllerEvent
import mobi.renreria.sdk.internal.vast.render.ad.AdControllerImpl
import mobi.renreria.sdk.internal.vast.render.companion.CompanionControllerImpl
import mobi.renreria.sdk.internal.vast.render.companion.CompanionRenderer
import mobi.renreria.sdk.internal.vast.render.companion.CompanionRendererImpl
import mobi.renreria.sdk.internal.vast.render.linear.LinearControllerImpl
import mobi.renreria.sdk.internal.vast.render.linear.LinearRenderer
import mobi.renreria.sdk.internal.vast.render.linear.LinearRendererImpl
import mobi.renreria.sdk.internal.vast.render.linear.mutedFlow

/**
 * Error and Dismiss are the terminal events: each finishes the activity and ends forwarding in
 * showAd.
 */
private inline fun AdControllerEvent.isErrorOrDismiss(): Boolean =
    this == AdControllerEvent.Error || this == AdControllerEvent.Dismiss

class VastActivity : AppCompatActivity() {

    /**
     * Main dispatcher so collectors here can touch the window and views; the scope is cancelled in
     * onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private lateinit var controller: AdController
    /**
     * Mirrors controller.visibleState and starts false, so back presses are blocked until the
     * controller reports true.
     */
    private var closeAllowed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_vast)

        val linkHandler = ExternalLinkHandlerImpl(this)

        val linearRenderer: LinearRenderer = findViewById<LinearRendererImpl>(R.id.linearRenderer)!!
        val linearController = LinearControllerImpl(linearRenderer, linkHandler)

        val companionRenderer: CompanionRenderer = findViewById<CompanionRendererImpl>(R.id.companionRenderer)!!
        val companionController = CompanionControllerImpl(companionRenderer, linkHandler)

        controller = AdControllerImpl(
            linearController,
            companionController
        )

        // Registering this instance lets the finally block in showAd finish it.
        storeActivity(this)

        linearRenderer
            .mutedFlow()
            .onEach {
                // The screen stays on while the flow reports true and is released on false; system
                // UI is hidden again on every change.
                if (it) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
                hideSystemUI()
            }
            .launchIn(scope)

        controller
            .event
            .onEach {
                // The flow keeps no replay, so with no showAd collector subscribed the event is
                // dropped.
                eventFlow.emit(it)

                // Finishing only after emit lets the caller receive the terminal event before the
                // activity closes.
                if (it.isErrorOrDismiss()) {
                    finish()
                }
            }
            .launchIn(scope)

        controller
            .visibleState
            .onEach { closeAllowed = it }
            .launchIn(scope)

        // Saved state takes priority over the intent extra, so a recreated activity resumes the ad
        // instead of restarting it; with neither present nothing is shown.
        scope.launch {
            val restored =
                savedInstanceState?.getParcelable<AdRestoreState>(AdRestoreStateKey)
            if (restored != null) {
                controller.restoreState(restored)
            } else {
                val original = intent.extras?.getParcelable<RenderedAd>(AdKey)
                if (original != null) {
                    controller.show(original)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        controller.destroy()
        scope.cancel()
        storeActivity(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onSaveInstanceState must return synchronously, so runBlocking holds the main thread
        // until saveState completes.
        outState.putParcelable(AdRestoreStateKey, runBlocking { controller.saveState() })
    }

    override fun onBackPressed() {
        // While closeAllowed is false, back presses are swallowed.
        if (closeAllowed) {
            super.onBackPressed()
            controller.dismiss()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            hideSystemUI()
        }
    }

    companion object {

        private const val AdKey = "original"
        private const val AdRestoreStateKey = "restore"

        /**
         * Shared by every instance in the process; events emitted before showAd subscribes are
         * lost.
         */
        private val eventFlow = MutableSharedFlow<AdControllerEvent>()

        /**
         * Weak so the companion object does not keep a destroyed activity alive; onDestroy resets
         * it to null.
         */
        private var instance = WeakReference<VastActivity>(null)

        private fun findActivity(): VastActivity? =
            instance.get()

        private fun storeActivity(activity: VastActivity?) {
            instance = WeakReference(activity)
        }

        suspend fun showAd(
            ad: RenderedAd,
            activity: Activity,
            onAdEvent: (AdControllerEvent) -> Unit
        ) {
            // withContext returns only after both children complete, so showAd suspends until a
            // terminal event is forwarded or the caller is cancelled.
            withContext(Dispatchers.Main) {
                launch {
                    try {
                        // Forward events until the ad errors out or is dismissed
                        eventFlow
                            .onEach { event -> onAdEvent(event) }
                            .firstOrNull { event -> event.isErrorOrDismiss() }
                    } finally {
                        // finally also runs on cancellation, so a cancelled caller closes the ad;
                        // the lookup is null once the activity is gone.
                        findActivity()?.finish()
                    }
                }

                launch {
                    val intent = Intent(activity, VastActivity::class.java)
                    // Stored under the key that onCreate reads when there is no saved state.
                    intent.putExtra(AdKey, ad)
                    activity.startActivity(intent)
                }
            }
        }
    }
}
