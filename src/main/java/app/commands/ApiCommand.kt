package app.commands

import android.os.Bundle
import ignite.service.impl.ActionConfig
import ignite.logging.Logger
import app.connection.session.AuthenticationRequest

/**
 * Abstract representation of an API Service interactive command
 *
 */
abstract class ApiCommand<P: ApiCommand.CommandParams>(
    val params: P,
    open var service: ActionConfig?=null,
    open var logger: Logger?=null,
    open var tokenProvider: AuthenticationRequest?=null,
) {

    /**
     * Helper function to help building the required tasks metadata.
     * @param metadata The metadata Bundle used by the task.
     *
     * @return a Bundle containing the applied values plus the client token.
     */
    fun addClientToken(metadata: Bundle) =
        metadata.apply {
            // Writes into the given Bundle itself and returns that same Bundle. Without a token
            // provider, "clientToken" is still put, with a null value.
            putString(
                "clientToken",
                tokenProvider?.getToken()
            )
        }

    /**
     * Execute this command
     * @param listener - The callback for this command, it should act on the `status` parameter.
     *
     * @see CommandListener#onStatus
     */
    abstract fun execute(listener: CommandListener)

    abstract class CommandParams

    /**
     * For commands that do not use the `CommandParams`.
     */
    class EmptyParams: CommandParams()

    /**
     * Callback of this command.
     */
    interface CommandListener {
        /**
         * This callback should act based on the given `Status`
         */
        fun onStatus(status: Status)
    }

    /**
     * Only PERFORM_NEXT moves a CommandQueue on to the next command; FINISH and ERROR both make it
     * drop every remaining command.
     */
    enum class Status {

        /**
         * This Command has finished its execution.
         */
        FINISH,

        /**
         * This command is ready to start another one in the command queue.
         */
        PERFORM_NEXT,

        /**
         * This command has errored.
         */
        ERROR
    }
}
