package app.connection

import android.os.Bundle
import android.util.Log
import app.connection.service.CommandDispatcher
import app.connection.session.AuthenticationRequest
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.logging.Logger
import ignite.service.impl.ActionConfig
import java.lang.ref.WeakReference

/** Base of every request to the Ignite service: validation, client token, guarded run. */
abstract class ActionBase(val config: ActionConfig?, val logger: Logger?) {

    init {
        if (this is AuthenticationRequest) session = WeakReference(this)
    }

    /** Receives the service's answer to a re-authentication that failed. */
    interface CommandCallback {
        fun handleResponse(value: String)
    }

    /** Hands a failed re-authentication to the request's callback as its error. */
    class CallbackWrapper(private val callback: IResponseCallback<*, Error, *>?) : CommandCallback {
        override fun handleResponse(value: String) {
            val data = Data.fromJson(value)
            val error = (try {
                CommandDispatcher.parseObject(data.jsonData, Error::class) as Error
            } catch (e: Exception) {
                Error(14, "Authorisation failed", null, data.partnerMetadata)
            })
            error.taskId = data.taskId
            CommandDispatcher.dispatch { callback?.onError(error) }
        }
    }

    /** Runs block; a failure is logged and gives default. */
    fun <T> runAction(default: T, block: () -> T): T =
        CommandDispatcher.callService(this, default, { logger?.logError(it) }, block)

    /**
     * Reports 23 (more than five metadata entries) or 25 (not connected) to the callback and returns
     * false; true when the request may go.
     */
    fun validate(
        isConnected: Boolean,
        metadata: Bundle,
        callback: IResponseCallback<*, Error, *>? = null,
        taskId: String? = null,
        action: String,
    ): Boolean {
        val (code, message) = when {
            metadata.size() > 5 -> 23 to "Metadata is not valid"
            !isConnected -> 25 to "Ignite Service is not connected"
            else -> return true
        }
        Log.e("[Ignite Services SDK]", "$action $message")
        logger?.log("$action ${taskId.orEmpty()} $message")
        callback?.onError(Error(code, message, null, metadata.getString("partnerMetadata")))
        return false
    }

    fun addClientToken(metadata: Bundle): Bundle = metadata.addClientToken()

    /** Puts the session's token under "clientToken". */
    @JvmName("withClientToken")
    fun Bundle.addClientToken(): Bundle = apply { putString("clientToken", session?.get()?.getToken()) }

    /** A copy of the caller's metadata with the client token. */
    fun prepareMetadata(metadata: Bundle): Bundle = metadata.withDefaults().addClientToken()

    /** A copy, so the caller's Bundle is not changed. */
    fun Bundle.withDefaults(): Bundle = Bundle(this)

    companion object {
        /** The current session (the last AuthenticationRequest made). */
        private var session: WeakReference<AuthenticationRequest>? = null
    }
}
