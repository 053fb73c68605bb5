/*
 * Shows a fullscreen MRAID controller's view that is handed over through MraidSession. launch
 * stores the controller there and starts this activity. onCreate reads the controller back and
 * adds its view to the root layout. Back presses and the close button do nothing until a 5000 ms
 * cooldown timer has expired. Orientation requests from the controller's flow are applied as they
 * arrive, and onDestroy cancels the coroutines and detaches the view. dismissIfCurrent finishes
 * the shown activity only when no controller is stored or the stored one is the caller.
 */
package mobi.renreria.sdk.internal.mraid

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.view.isVisible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import mobi.renreria.sdk.R
import mobi.renreria.sdk.internal.common.SuspendableTimer
import mobi.renreria.sdk.internal.common.hideSystemUI
import mobi.renreria.sdk.internal.mraid.MraidJsCommand.SetOrientationProperties

internal class MraidActivity() : AppCompatActivity(R.layout.activity_mraid) {
    /**
     * Runs the cooldown and orientation coroutines on the main thread; onDestroy cancels it so
     * they stop with the activity.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private lateinit var controller: MraidFullscreenController
    /**
     * Stays false until the cooldown finishes, so closeIfReady ignores back presses and
     * close-button clicks until then.
     */
    private var closeEnabled = false
    private val closeTimer = SuspendableTimer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the null check, so MraidSession.activity points at this instance even when it
        // finishes at once.
        MraidSession.activity = this
        val c = MraidSession.controller
        // Without a controller stored by launch there is nothing to show, so the activity closes.
        if (c == null) {
            finish()
            return
        }
        controller = c

        observeOrientation(c.orientationFlow)
        bindCloseButton()
        showView(c.view)
        startCooldownTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        closeTimer.destroy()
        // controller is unset when onCreate returned early, and reading an unset lateinit property
        // would throw.
        if (::controller.isInitialized) {
            hideView(controller.view)
        }
    }

    override fun onPause() {
        super.onPause()
        closeTimer.pause()
    }

    override fun onResume() {
        super.onResume()
        closeTimer.resume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    override fun onBackPressed() {
        closeIfReady()
    }

    private fun closeIfReady() {
        if (closeEnabled) {
            controller.close()
        }
    }

    private fun hideView(view: View) {
        // Removing the view from root frees it from this parent, since an Android view can have
        // only one parent at a time.
        findViewById<FrameLayout>(R.id.root)!!.removeView(view)
        view.isGone = true
    }

    private fun bindCloseButton() {
        findViewById<View>(R.id.closeButton)!!.setOnClickListener {
            closeIfReady()
        }
    }

    private fun showView(view: View) {
        view.isVisible = true
        // Index 0 puts the view first in root's child order, so children already in the layout
        // draw above it.
        findViewById<FrameLayout>(R.id.root)!!.addView(
            view,
            0,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
        )
    }

    // The close action only becomes available once the cooldown has elapsed.
    private fun startCooldownTimer() {
        // onPause and onResume pause and resume this timer while the coroutine waits in
        // awaitTimeout.
        scope.launch {
            closeTimer.reset(5000L, true)
            closeTimer.awaitTimeout()
            showCloseButton()
        }
    }

    private fun observeOrientation(
        expectedOrientation: StateFlow<SetOrientationProperties?>,
    ) {
        // A StateFlow also hands its current value to new collectors, so the first value is
        // applied once here and again when collection starts.
        applyOrientation(expectedOrientation.value)
        expectedOrientation.onEach { applyOrientation(it) }
            .launchIn(scope)
    }

    private fun applyOrientation(orientationCommand: SetOrientationProperties?) {
        // A null command, a null orientation or None leaves the requested orientation unchanged;
        // for example, Landscape becomes SCREEN_ORIENTATION_LANDSCAPE and is passed to
        // setRequestedOrientation.
        orientationCommand?.orientation?.let(::toActivityOrientation)
            ?.let(::setRequestedOrientation)
    }

    private fun toActivityOrientation(orientation: MraidOrientation): Int? {
        return when (orientation) {
            MraidOrientation.Portrait -> {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            MraidOrientation.Landscape -> {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            MraidOrientation.None -> {
                null
            }
        }
    }

    private fun showCloseButton() {
        closeEnabled = true
        findViewById<View>(R.id.closeButton)!!.isVisible = true
    }

    companion object {
        /**
         * Returns false without starting anything when another controller is current. Otherwise
         * the old activity is finished first, and the controller is stored before the intent
         * because onCreate reads it from MraidSession.
         */
        fun launch(controller: MraidFullscreenController, activity: Activity): Boolean {
            if (!dismissIfCurrent(controller)) return false
            MraidSession.controller = controller
            val intent = Intent(activity, MraidActivity::class.java)
            activity.startActivity(intent)
            return true
        }

        fun dismissIfCurrent(controller: MraidFullscreenController): Boolean {
            val currentController = MraidSession.controller
            // Clearing the stored controller also leaves a pending onCreate with nothing to show,
            // while a different current controller and its activity are left untouched.
            if (currentController == null || currentController == controller) {
                MraidSession.controller = null
                MraidSession.activity?.finish()
                MraidSession.activity = null
                return true
            }
            return false
        }
    }
}
