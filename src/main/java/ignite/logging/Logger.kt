package ignite.logging

import ignite.service.impl.ActionConfig

/** Logger of the client: the messages go to the Ignite service's log (see IgniteLogger). */
abstract class Logger(val config: ActionConfig?) {
    /** Sent to the service as its ordinal. */
    enum class Level { DEBUG, INFO, ERROR }

    abstract fun debug(message: String)

    abstract fun error(message: String)

    abstract fun info(message: String)

    abstract fun logThrowable(throwable: Throwable)

    fun log(message: String) = debug(message)

    fun logInfo(message: String) = info(message)

    fun logError(message: String) = error(message)

    fun logError(throwable: Throwable) = logThrowable(throwable)
}
