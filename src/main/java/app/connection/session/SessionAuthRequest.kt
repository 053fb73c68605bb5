/*
 * Authorizes the client through ActionConfig.authorize and keeps the resulting Session in memory.
 * Results arrive at a SessionResultHandler, which stores the session, sends an analytics event and
 * then runs its success or error action. authenticate ends at the ConnectionCallback, while
 * reAuthenticate needs an existing session and leaves notification to the caller's callback.
 * Context and callback are held weakly, so either may be gone when results arrive.
 */
package app.connection.session

import android.content.Context
import android.os.Bundle
import app.analytics.broadcast.AnalyticsBroadcaster
import app.client.result.CallbackFactory
import app.client.result.CommandResult
import app.client.result.SessionHandlerAware
import app.connection.service.CommandDispatcher
import com.welsavel.ignite.aidl.sdk.R
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.logging.Logger
import ignite.service.impl.ActionConfig
import java.lang.ref.WeakReference

class SessionAuthRequest(logger: Logger?,
                         config: ActionConfig?,
                         private val contextRef: WeakReference<Context>,
                         private val callbackRef: WeakReference<ConnectionCallback>,
                         private val apiKey: String?,
                         private val clientSecret: String) :
    AuthenticationRequest(logger, config) {

    /**
     * Set only by onSessionUpdated and cleared by clearSession; its presence is what
     * isAuthenticated reports.
     */
    private var session: Session? = null

    override fun authenticate(params: EmptyParams) {
        // Results feed a DefaultSessionHandler, so success or failure ends at the
        // ConnectionCallback.
        val resultCallback =
            CallbackFactory().create(
                CommandResult.ConnectionAuthResult(DefaultSessionHandler()), null
            )

        runAction(Unit) {
            logger?.logInfo("[Ignite Svc Cxn API] authorising with api key: $apiKey")
            // Metadata sent with the authorization holds the flow type under sdkFlowTypeKey plus
            // the client token.
            val metadata =
                Bundle().apply {
                    val context = contextRef.get()
                    // if context or resources are not available, flow type 0 is used
                    val flowType =
                        context?.resources?.let {
                            it.getInteger(R.integer.SDK_FLOW_TYPE)
                        } ?: 0
                    putInt("sdkFlowTypeKey", flowType)
                }.addClientToken()
            config?.authorize(apiKey, clientSecret, metadata, resultCallback)
        }
    }

    override fun reAuthenticate(params: ReAuthenticateParams) {
        // Only repeats authorization for an existing session; otherwise it logs and returns
        // without touching the callback.
        if (!isAuthenticated()) {
            logger?.logError("[Ignite Svc Cxn API] try to call reAuthenticate before authentication")
            return
        }

        // A null callback makes this a no-op; a SessionHandlerAware callback gets an
        // EmptySessionHandler, which runs no extra action after updating the session.
        params.callback?.let {
            (it as? SessionHandlerAware)?.setSessionHandler(EmptySessionHandler())

            runAction(Unit) {
                logger?.logInfo("[Ignite Svc Cxn API] authorising with api key: $apiKey")
                val metadata =
                    Bundle().apply {
                        val context = contextRef.get()
                        // if context or resources are not available, flow type 0 is used
                        val flowType =
                            context?.resources?.let {
                                it.getInteger(R.integer.SDK_FLOW_TYPE)
                            } ?: 0
                        putInt("sdkFlowTypeKey", flowType)
                    }.addClientToken()
                // The caller's callback goes straight to authorize, unlike authenticate, which
                // builds its own.
                config?.authorize(apiKey, clientSecret, metadata, it)
            }
        }
    }

    override fun isAuthenticated() =
        session != null

    override fun getToken() =
        session?.token

    override fun clearSession() {
        session = null
    }

    /**
     * Base for authorization outcomes; inner so it can write session and reach contextRef, logger
     * and apiKey.
     */
    abstract inner class SessionResultHandler(
        val performOnSuccess: () -> Unit = {},
        val performOnError: (Error) -> Unit = {}
    ) {
        fun onSessionUpdated(newSession: Session) {
            val context = contextRef.get()
            logger?.logInfo("[Ignite Svc Cxn API] session for ${context?.packageName} was updated: $newSession")
            // Stored before performOnSuccess runs, so the success action already sees
            // isAuthenticated as true.
            session = newSession
            if (context != null) {
                AnalyticsBroadcaster.sendAnalyticsEvent(context, 110003, null)
            }
            performOnSuccess()
        }

        fun onAuthorisationFailed(error: Error) {
            val context = contextRef.get()
            logger?.logInfo("[Ignite Svc Cxn API] authorisation for ${context?.packageName} with client id: $apiKey failed")
            if (context != null) {
                AnalyticsBroadcaster.sendAnalyticsEvent(
                    context,
                    110004,
                    error.message
                )
            }
            performOnError(error)
        }
    }

    /**
     * Success is posted through CommandDispatcher.dispatch, while errors call the
     * ConnectionCallback directly; a collected callback receives nothing.
     */
    private inner class DefaultSessionHandler:
        SessionResultHandler(performOnSuccess = {
            CommandDispatcher.dispatch {
                callbackRef.get()?.onConnected()
            }
        }, performOnError = { error ->
            callbackRef.get()?.onError(error)
        })

    inner class EmptySessionHandler
        : SessionResultHandler()
}
