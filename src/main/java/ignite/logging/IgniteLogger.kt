/*
 * Each level method funnels into log, which passes the level's ordinal and the message to config
 * through CommandDispatcher.callService; throwables are logged at ERROR as stack-trace text.
 */
package ignite.logging

import ignite.service.impl.ActionConfig
import app.connection.service.CommandDispatcher

internal class IgniteLogger(config: ActionConfig?) : Logger(config = config) {

    override fun debug(message: String) = log(Level.DEBUG, message)

    override fun error(message: String) = log(Level.ERROR, message)

    override fun info(message: String) = log(Level.INFO, message)

    override fun logThrowable(throwable: Throwable) = log(Level.ERROR, throwable.stackTraceToString())

    /**
     * The safe call skips logging when config is null, and because the level goes out as its
     * ordinal, reordering Level changes the numbers sent.
     */
    fun log(level: Level, message: String) = CommandDispatcher.callService(this, Unit, null) {
        config?.log(level.ordinal, message)
    }
}
