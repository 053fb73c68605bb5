package com.evtavio.sdk.utility

import android.util.Log

import com.evtavio.sdk.interfaces.utility.IAMDebug

class AMDebug : IAMDebug {
    private val TAG = "Evtavio"

    /**
     * Prints debug messages
     */
    override fun print(message: String) {
        // Only print reaches logcat under the fixed tag; anything passed to log is discarded.
        Log.d(TAG, message)
    }

    /**
     * Does nothing; messages passed here are discarded.
     */
    override fun log(message: String) {
    }

}
