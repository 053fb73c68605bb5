// Stand-in for the DraraTix ad SDK (an ad network, not served): only the members the project calls.
package com.draratix.android.sdk.utility

import android.util.Log

object DraraTixLog {
    fun enableDebugLogs(enabled: Boolean) {}

    fun d(message: String) {
        Log.d("DraraTix", message)
    }

    fun i(message: String) {
        Log.i("DraraTix", message)
    }
}
