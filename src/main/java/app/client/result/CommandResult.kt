/*
 * Each subclass of this sealed result type bundles the handlers that a finished command is
 * reported to. Every variant except the session auth one carries an ApiCommand.CommandListener.
 * Most also add a nullable callback whose response, error and progress types fix what the command
 * can deliver, and all but two carry a shouldHandleExpiration flag. A when over CommandResult can
 * therefore pick the matching typed callback.
 */
package app.client.result

import app.connection.ActionBase
import app.commands.ApiCommand
import app.connection.session.SessionAuthRequest
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

sealed class CommandResult {
    /**
     * Carries only the session auth handler, with no command listener and no expiration flag.
     */
    class ConnectionAuthResult(
        val connectionAuthCallback: SessionAuthRequest.SessionResultHandler
    ) : CommandResult()

    /**
     * Uses the untyped ActionBase.CommandCallback instead of an IResponseCallback and has no
     * expiration flag.
     */
    class CommandWithListener(
        val commandCompleteListener: ApiCommand.CommandListener,
        val callback: ActionBase.CommandCallback?
    ) : CommandResult()

    /**
     * The callback is nullable while the listener is not, so code reading this variant must allow
     * for a command whose results no callback receives.
     */
    class AppListCommand(
        val commandCompleteListener: ApiCommand.CommandListener,
        val callback: IResponseCallback<AppListResponse, Error, Progress>?,
        val shouldHandleExpiration: Boolean
    ) : CommandResult()

    class TaskInfoCommand(
        val commandCompleteListener: ApiCommand.CommandListener,
        val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        val shouldHandleExpiration: Boolean
    ) : CommandResult()

    class AppsPackagesCommand(
        val commandCompleteListener: ApiCommand.CommandListener,
        val callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        val shouldHandleExpiration: Boolean
    ) : CommandResult()

    class AppDetailsCommand(
        val commandCompleteListener: ApiCommand.CommandListener,
        val callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        val shouldHandleExpiration: Boolean
    ) : CommandResult()

    /**
     * The only variant whose callback uses installation-specific error and progress types instead
     * of Error and Progress.
     */
    class InstallationCommand(
        val commandCompleteListener: ApiCommand.CommandListener,
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val shouldHandleExpiration: Boolean
    ) : CommandResult()

    class PerformActionCommand(
        val commandCompleteListener: ApiCommand.CommandListener,
        val callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
        val shouldHandleExpiration: Boolean
    ) : CommandResult()

    /**
     * Has no callback, so only the listener and shouldHandleExpiration are kept.
     */
    class ListenerFlagCommand(
        val commandCompleteListener: ApiCommand.CommandListener,
        val shouldHandleExpiration: Boolean
    ) : CommandResult()
}
