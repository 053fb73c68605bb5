package co.mellavo.crux_sdk_android.utils

import android.util.Log

/** The SDK's logger: Android's log under the given tag, or "crux". */
class UtilLogger {
    fun error(tag: String? = null, message: String, throwable: Throwable? = null) {
        Log.e(tag ?: TAG, message, throwable)
    }

    fun debug(tag: String? = null, message: String) {
        Log.d(tag ?: TAG, message)
    }

    fun info(tag: String? = null, message: String) {
        Log.i(tag ?: TAG, message)
    }

    companion object {
        const val TAG = "crux"
    }
}
