package com.evtavio.sdk.interfaces.utility

/**
 * Debug output of the SDK: print is shown, log is internal detail.
 */
interface IAMDebug {
    fun print(message: String)
    fun log(message: String)
}
