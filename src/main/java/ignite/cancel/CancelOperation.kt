/*
 * Declares the abstract cancel action on top of ActionBase, whose execute takes a nullable task id
 * and a metadata bundle.
 */
package ignite.cancel

import android.os.Bundle
import app.connection.ActionBase
import ignite.logging.Logger
import ignite.service.impl.ActionConfig

/**
 * Base class that defines cancel behavior
 * @see CancelTask
 */
abstract class CancelOperation(config: ActionConfig?, logger: Logger?) :
    ActionBase(config, logger) {
    data class Params(
        val taskId: String?, val metadata: Bundle
    )

    abstract fun execute(params: Params)
}
