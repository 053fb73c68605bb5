/*
 * Picks, for each kind of CommandResult, the ResultCallback that the service later calls with one
 * JSON string per event (success, failure, start, scheduled). Authorisation answers go to
 * SessionCallback. Details, task info, perform-action and listener-only commands share
 * ResponseCommand and differ only in the lambda that turns the unwrapped Data into a Response.
 * Every success payload is first unwrapped by Data.fromJson, and its jsonData is then read by
 * CommandDispatcher.parseObject. Listener statuses tell the caller's queue what to do next:
 * PERFORM_NEXT after a new session, FINISH or ERROR otherwise.
 */
package app.client.result

import app.commands.ApiCommand
import app.connection.service.CommandDispatcher
import app.connection.session.SessionAuthRequest
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationListData
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.logging.Logger
import ignite.service.impl.ResultCallback
import org.json.JSONObject

/** A result callback whose session handler can be replaced (re-authentication uses its own). */
interface SessionHandlerAware {
    fun setSessionHandler(handler: SessionAuthRequest.SessionResultHandler)
}

/** Delivers an error to a request's callback. */
class ErrorNotification(
    private val callback: IResponseCallback<*, Error, *>,
    private val error: Error,
) : () -> Unit {
    /**
     * Being a () -> Unit, a notification can be queued as a plain block, for example through
     * CommandDispatcher.dispatch, and it delivers its error only when run.
     */
    override fun invoke() = callback.onError(error)
}

/** Builds the result callback of each kind of command. */
class CallbackFactory {
    /**
     * The when is an expression, so it must cover every CommandResult kind, and a new kind has to
     * be added here. A plain ConnectionAuthResult gets no listener and no failure callback, so it
     * only informs its session handler.
     */
    fun create(result: CommandResult, logger: Logger?): ResultCallback = when (result) {
        is CommandResult.ConnectionAuthResult -> SessionCallback(result.connectionAuthCallback, null, null)
        is CommandResult.CommandWithListener -> SessionCallback(null, result.commandCompleteListener, result.callback)
        is CommandResult.AppListCommand ->
            GetApplicationsCommand(logger, result.commandCompleteListener, result.callback, result.shouldHandleExpiration)
        is CommandResult.AppsPackagesCommand ->
            GetInventoryCommand(logger, result.commandCompleteListener, result.callback, result.shouldHandleExpiration)
        is CommandResult.InstallationCommand ->
            InstallationResponseHandler(logger, result.commandCompleteListener, result.callback, result.shouldHandleExpiration)
        is CommandResult.AppDetailsCommand ->
            ResponseCommand(result.commandCompleteListener, result.callback, result.shouldHandleExpiration) { data ->
                val list = CommandDispatcher.parseObject(data.jsonData, ApplicationListData::class) as ApplicationListData
                // Only the applications of the parsed payload are kept; the task id and partner
                // metadata come from the envelope.
                AppDetailsResponse(list.applications, data.taskId, data.partnerMetadata)
            }
        is CommandResult.TaskInfoCommand ->
            ResponseCommand(result.commandCompleteListener, result.callback, result.shouldHandleExpiration) { data ->
                val json = JSONObject(data.jsonData)
                // The envelope's taskId wins. Without it the payload's "taskId" is used, which
                // optString turns into an empty string when absent. Status and progress are null
                // when the key is missing or JSON null.
                TaskInfoResponse(
                    data.taskId ?: json.optString("taskId"),
                    CommandDispatcher.getNullableString(json, "status"),
                    CommandDispatcher.getNullableInt(json, "progress"),
                    data.partnerMetadata,
                )
            }
        is CommandResult.PerformActionCommand ->
            ResponseCommand(result.commandCompleteListener, result.callback, result.shouldHandleExpiration) { data ->
                val json = JSONObject(data.jsonData)
                PerformActionResponse(
                    CommandDispatcher.getNullableString(json, "packageName"),
                    CommandDispatcher.getNullableString(json, "actionType"),
                    data.taskId,
                    data.partnerMetadata,
                )
            }
        is CommandResult.ListenerFlagCommand ->
            ResponseCommand<Response>(result.commandCompleteListener, null, result.shouldHandleExpiration) { null }
    }

    /**
     * Answer to an (re-)authorisation: a Session on success, an error otherwise. With a listener (the
     * re-authentication step of a queue) the queue goes on after success and stops after failure, whose
     * answer goes to the failed request's callback.
     */
    private class SessionCallback(
        private var handler: SessionAuthRequest.SessionResultHandler?,
        private val listener: ApiCommand.CommandListener?,
        private val failureCallback: app.connection.ActionBase.CommandCallback?,
    ) : BaseCommand(false), SessionHandlerAware {
        override fun setSessionHandler(handler: SessionAuthRequest.SessionResultHandler) {
            this.handler = handler
        }

        override fun onSuccess(result: String?) {
            val session = result?.let {
                CommandDispatcher.parseObject(Data.fromJson(it).jsonData, Session::class) as Session
            }
            // A null result counts as a failure, so onFailure runs with null: the handler gets the
            // fallback error and the failure callback is skipped.
            if (session == null) return onFailure(result)
            // The handler learns of the session before the listener is told PERFORM_NEXT, so the
            // next queued command runs after the session update.
            handler?.onSessionUpdated(session)
            listener?.onStatus(ApiCommand.Status.PERFORM_NEXT)
        }

        override fun onFailure(result: String?) {
            // A null answer is read as an empty JSON object, so the fallback error below can still
            // be built.
            val data = Data.fromJson(result ?: "{}")
            val error = (try {
                CommandDispatcher.parseObject(data.jsonData, Error::class) as Error
            } catch (e: Exception) {
                // Any payload that does not parse as an Error gives this fallback, which keeps the
                // envelope's partner metadata.
                Error(14, "Authorisation failed", null, data.partnerMetadata)
            })
            handler?.onAuthorisationFailed(error)
            // The failed request's callback receives the raw answer, not the error parsed above.
            result?.let { failureCallback?.handleResponse(it) }
            listener?.onStatus(ApiCommand.Status.ERROR)
        }

        /**
         * Start and scheduled events carry nothing for an authorisation and are ignored.
         */
        override fun onStart(result: String?) = Unit
        override fun onScheduled(result: String?) = Unit
    }

    /** A command whose success payload is read by parse (null: no response to deliver). */
    private class ResponseCommand<R : Response>(
        private val listener: ApiCommand.CommandListener,
        private val callback: IResponseCallback<R, Error, *>?,
        handleKnownErrors: Boolean,
        private val parse: (Data) -> R?,
    ) : BaseCommand(handleKnownErrors) {
        override fun onSuccess(result: String?) {
            // A null result and a parse that gives null both lead to FINISH with nothing
            // delivered. ListenerFlagCommand's parse always gives null.
            val response = result?.let { parse(Data.fromJson(it)) }
            if (response == null) listener.onStatus(ApiCommand.Status.FINISH)
            else finishWithResponse(response, callback, listener)
        }

        /**
         * Failure, start and scheduled events use BaseCommand's shared parsing with this command's
         * callback, which is null for a listener-only command.
         */
        override fun onFailure(result: String?) = parseErrorResponse(result, listener, callback)
        override fun onStart(result: String?) = parseStartInfo(result, callback)
        override fun onScheduled(result: String?) = parseScheduledInfo(result, callback)
    }
}
