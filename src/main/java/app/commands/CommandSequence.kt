/*
 * Runs a nested CommandQueue as one command inside another queue.
 */
package app.commands

import ignite.service.impl.ActionConfig
import ignite.logging.Logger

/**
 * Represents a sequence of commands to be executed in order
 * but as another predefined command.
 */
class CommandSequence(
    service: ActionConfig?,
    logger: Logger?,
) : ApiCommand<ApiCommand.CommandParams>(
    params = EmptyParams(),
    service = service,
    logger = logger
) {

    val queue = CommandQueue()

    fun addCommand(command: ApiCommand<*>): CommandSequence {
        queue.add(command)
        return this
    }

    override fun execute(listener: CommandListener) {
        // service is only checked for null, not used by the nested commands.
        service?.let {
            queue.listener = SequenceListener(listener)
            queue.start()
        }
    }

    class SequenceListener(
        private val listener: CommandListener
    ) : CommandQueue.QueueListener {
        /**
         * Fires after the last command passes or an error clears the queue, so the outer listener
         * gets PERFORM_NEXT either way.
         */
        override fun onEmpty() {
            listener.onStatus(ApiCommand.Status.PERFORM_NEXT)
        }
    }
}
