package app.commands

/**
 * Represents a command queue that provides `ApiCommand`
 * execution based on predefined order.
 *
 * Once a command has finished executing, it should provide
 * a `Status` which will decide if the next command
 * should be executed or not.
 */
class CommandQueue(
    var listener: QueueListener?=null
): ApiCommand.CommandListener {

    val commands: MutableList<ApiCommand<*>> = mutableListOf()

    fun add(command: ApiCommand<*>): CommandQueue {
        commands.add(command)
        return this
    }

    /** True from start() until the queue empties: a running head is not started again. */
    private var running = false

    /**
     * Starts executing the first command in the queue, if there is one and none is running.
     */
    fun start() {
        // The head stays in the list while it runs; onStatus removes it when PERFORM_NEXT arrives.
        if (running) return
        commands.firstOrNull()?.let {
            running = true
            it.execute(this)
        }
    }

    override fun onStatus(status: ApiCommand.Status) {
        // Any status other than PERFORM_NEXT drops every queued command. Removed commands lose
        // their service, logger and token provider.
        when (status) {
            ApiCommand.Status.PERFORM_NEXT -> {
                commands.removeFirstOrNull()?.apply {
                    service = null
                    logger = null
                    tokenProvider = null
                }
                commands.firstOrNull()?.execute(this)
            }
            else -> {
                commands.forEach {
                    it.service = null
                    it.logger = null
                    it.tokenProvider = null
                }
                commands.clear()
            }
        }

        // Both branches reach this check, so onEmpty fires after the last command advances and
        // after any FINISH or ERROR.
        if(commands.isEmpty()){
            running = false
            listener?.onEmpty()
        }
    }

    interface QueueListener {
        /**
         * Will be called when the command queue has finished its execution.
         */
        fun onEmpty()
    }
}
