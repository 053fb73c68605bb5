/*
 * Holds, per connection, the logger, the authentication request and one request object per kind of
 * call, all fixed at construction. ActionModel groups nine sections. Each is a Section subclass
 * whose version reads one Int field of its own, and whose major and minor both return that value.
 */
package app.connection.setup

import android.content.Context
import app.connection.details.AppDetailsRequest
import app.connection.session.AuthenticationRequest
import app.install.request.InstallOperation
import app.inventory.InventoryRequestBase
import ignite.applications.GetApplicationsOperation
import ignite.cancel.CancelOperation
import ignite.logging.Logger
import ignite.performaction.PerformActionBase
import ignite.service.impl.ActionConfig
import ignite.taskinfo.TaskInfoBase

/** What a connection to the service sets up: its logger, session and one handler per request kind. */
class ConnectionSetup(
    val logger: Logger,
    val authRequest: AuthenticationRequest,
    val appListRequests: GetApplicationsOperation,
    val inventoryRequests: InventoryRequestBase,
    val appRequests: CancelOperation,
    val actionRequests: PerformActionBase,
    val taskRequests: TaskInfoBase,
    val installRequests: InstallOperation,
    val appDetailsRequests: AppDetailsRequest,
) {
    /**
     * One section per request kind. A mapper writes the section's step, the version of the service
     * feature it stands for (0 when the service lacks it) and the service; ActionHost reads them as
     * major, minor and config.
     */
    class ActionModel {
        /**
         * Every section is lateinit, so reading one before a mapper assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var state: StateModel
        lateinit var view: ViewModel
        lateinit var header: HeaderModel
        lateinit var footer: FooterModel
        lateinit var toolbar: ToolbarModel
        lateinit var menu: MenuModel
        lateinit var dialog: DialogModel
        lateinit var list: ListModel
        lateinit var status: StatusModel

        abstract class Section {
            /**
             * step starts at 0 and service at null until a mapper sets them.
             */
            var step = 0
            var service: ActionConfig? = null
            protected abstract val version: Int
            val major get() = version
            val minor get() = version
            /**
             * Open so that StatusModel can report its settings instead of service.
             */
            open val config get() = service
        }

        class StateModel : Section() { var error = 0; override val version get() = error }
        /**
         * Each such field defaults to 0. Setting downloadInfo to 3, for example, makes both this
         * section's major and minor 3.
         */
        class HeaderModel : Section() { var downloadInfo = 0; override val version get() = downloadInfo }
        class FooterModel : Section() { var paused = 0; override val version get() = paused }
        class ToolbarModel : Section() { var cancelled = 0; override val version get() = cancelled }
        class MenuModel : Section() { var applications = 0; override val version get() = applications }
        class DialogModel : Section() { var pending = 0; override val version get() = pending }
        class ListModel : Section() { var installed = 0; override val version get() = installed }

        /**
         * Besides its version, this section carries the inputs of a connection. context and
         * callback must be set before use, and connectCallback reads callback, so it throws while
         * callback is unset.
         */
        class ViewModel : Section() {
            var available = 0
            override val version get() = available
            lateinit var context: Context
            lateinit var callback: AuthenticationRequest.ConnectionCallback
            var apiKey: String? = null
            var clientSecret: String = ""
            val connectCallback get() = callback
        }

        class StatusModel : Section() {
            var kind = 0
            var code = 0
            var settings: ActionConfig? = null
            /**
             * version comes from code; kind is not read by any of these members.
             */
            override val version get() = code
            override val config get() = settings
        }
    }
}
