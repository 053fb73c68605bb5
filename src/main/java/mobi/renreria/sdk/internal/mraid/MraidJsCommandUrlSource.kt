package mobi.renreria.sdk.internal.mraid

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Turns the bridge's mraid:// navigations into commands. */
internal class MraidJsCommandUrlSource {
    private val mutableCommands = MutableSharedFlow<MraidJsCommand>(extraBufferCapacity = 16)
    val commands: SharedFlow<MraidJsCommand> = mutableCommands

    /** True if the URL was a command (and so must not be loaded). */
    fun onUrl(url: String): Boolean {
        val command = MraidJsCommand.parse(url) ?: return false
        mutableCommands.tryEmit(command)
        return true
    }
}
