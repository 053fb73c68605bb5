/*
 * Starts a session request that needs an Android Context.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context

interface ISessionManager {
    fun requestSession(context: Context)
}
