package mobi.renreria.sdk.internal.mraid

import android.net.Uri
import android.view.View
import kotlinx.coroutines.flow.StateFlow

internal enum class MraidOrientation { Portrait, Landscape, None }

internal enum class MraidViewState(val value: String) {
    Loading("loading"), Default("default"), Expanded("expanded"), Resized("resized"), Hidden("hidden")
}

internal enum class MraidPlacementType(val value: String) { Inline("inline"), Interstitial("interstitial") }

/** A call the creative made on window.mraid. */
internal sealed class MraidJsCommand(val commandName: String) {
    object Close : MraidJsCommand("close")
    object Expand : MraidJsCommand("expand")
    class Open(val uri: Uri) : MraidJsCommand("open")
    class SetOrientationProperties(val allowOrientationChange: Boolean, val orientation: MraidOrientation) :
        MraidJsCommand("setOrientationProperties")
    class Unsupported(name: String) : MraidJsCommand(name)

    companion object {
        /** Parses "mraid://name?params" as the bridge script sends it; null for any other URL. */
        fun parse(url: String): MraidJsCommand? {
            val uri = Uri.parse(url)
            if (uri.scheme != "mraid") return null
            return when (val name = uri.host.orEmpty()) {
                "close" -> Close
                "expand" -> Expand
                "open" -> uri.getQueryParameter("url")?.let { Open(Uri.parse(it)) }
                "setOrientationProperties" -> SetOrientationProperties(
                    uri.getQueryParameter("allowOrientationChange") != "false",
                    when (uri.getQueryParameter("forceOrientation")) {
                        "portrait" -> MraidOrientation.Portrait
                        "landscape" -> MraidOrientation.Landscape
                        else -> MraidOrientation.None
                    },
                )
                else -> Unsupported(name)
            }
        }
    }
}

/** What the full-screen host (MraidActivity) shows and tells. */
internal interface MraidFullscreenController {
    val expandCommands: StateFlow<MraidJsCommand.Expand?>
    val view: View
    val orientationFlow: StateFlow<MraidJsCommand.SetOrientationProperties?>
    fun close()
}

/** The ad MraidActivity shows now, and the activity showing it. */
internal object MraidSession {
    /**
     * Global mutable slots shared between the ad and its host activity; an Activity held here
     * stays reachable until the field is cleared.
     */
    var controller: MraidFullscreenController? = null
    var activity: android.app.Activity? = null
}
