/*
 * Wraps one WebView running an MRAID creative. Commands from the creative arrive through
 * MraidJsCommandUrlSource as a shared flow, and the latest orientation request is kept in a state
 * flow fed from that stream. Host state goes the other way, as JavaScript calls into the injected
 * window.mraid object. prepare loads the markup; after that, the set calls and markReady push
 * placement, supported features, viewport, visibility and state into the page.
 */
package mobi.renreria.sdk.internal.mraid

import android.app.Activity
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.json.JSONObject

/** Size of the ad's view in dp, as the creative sees it. */
internal data class MraidViewport(val widthDp: Int, val heightDp: Int)

/** Drives one MRAID creative: loads it, tells it its state and hears its commands. */
internal interface MraidController {
    val view: View
    val commands: SharedFlow<MraidJsCommand>
    val hasError: StateFlow<Boolean>
    val orientationFlow: StateFlow<MraidJsCommand.SetOrientationProperties?>
    suspend fun prepare(adm: String): Boolean
    fun setSupportedFeatures(sms: Boolean, tel: Boolean, calendar: Boolean, storePicture: Boolean, inlineVideo: Boolean)
    fun setPlacementType(placementType: MraidPlacementType)
    fun setVisible(visible: Boolean)
    fun setViewport(viewport: MraidViewport)
    fun setState(state: MraidViewState)
    fun markReady()
    fun reportError(command: MraidJsCommand, message: String)
    fun destroy()
}

/**
 * The scope passed here owns the orientation collector, so cancelling it stops orientationFlow
 * from updating.
 */
internal fun createMraidController(activity: Activity, scope: CoroutineScope): MraidController =
    MraidControllerImpl(activity, scope)

private class MraidControllerImpl(activity: Activity, scope: CoroutineScope) : MraidController {
    private val source = MraidJsCommandUrlSource()
    private val webView = MraidWebView(activity, source)
    private val orientation = MutableStateFlow<MraidJsCommand.SetOrientationProperties?>(null)

    override val view: View get() = webView
    override val commands: SharedFlow<MraidJsCommand> = source.commands
    override val hasError: StateFlow<Boolean> = webView.errorState
    override val orientationFlow: StateFlow<MraidJsCommand.SetOrientationProperties?> = orientation

    init {
        // Only the most recent setOrientationProperties command is kept: a later one replaces it,
        // and the flow stays null until the creative sends one.
        commands.filterIsInstance<MraidJsCommand.SetOrientationProperties>().onEach { orientation.value = it }.launchIn(scope)
    }

    /** The creative with the bridge script loaded before it. */
    override suspend fun prepare(adm: String): Boolean =
        webView.loadHtml(if (adm.contains("mraid.js")) adm else "<script src=\"mraid.js\"></script>$adm")

    // The window.mraid guard turns each call into a no-op while the bridge script has not yet
    // defined the object, for example before prepare has loaded the page.
    private fun js(call: String) = webView.evaluateJavascript("window.mraid && mraid.$call", null)

    override fun setSupportedFeatures(sms: Boolean, tel: Boolean, calendar: Boolean, storePicture: Boolean, inlineVideo: Boolean) {
        val features = JSONObject().put("sms", sms).put("tel", tel).put("calendar", calendar)
            .put("storePicture", storePicture).put("inlineVideo", inlineVideo)
        js("_setSupports($features)")
    }

    override fun setPlacementType(placementType: MraidPlacementType) = js("_setPlacementType('${placementType.value}')")
    override fun setVisible(visible: Boolean) = js("_setViewable($visible)")
    override fun setViewport(viewport: MraidViewport) = js("_setMaxSize(${viewport.widthDp}, ${viewport.heightDp})")
    override fun setState(state: MraidViewState) = js("_setState('${state.value}')")
    override fun markReady() = js("_ready()")

    // JSONObject.quote escapes the message into a JavaScript string literal, so quotes or newlines
    // inside it do not break the call.
    override fun reportError(command: MraidJsCommand, message: String) =
        js("_error(${JSONObject.quote(message)}, '${command.commandName}')")

    override fun destroy() = webView.destroy()
}
