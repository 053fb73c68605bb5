/*
 * Writes SDK messages to Android logcat at debug, error or info level and also passes every
 * message to the registered LoggerListeners.
 */
package mobi.renreria.sdk.internal

import android.util.Log
import kotlin.jvm.JvmStatic
import java.util.concurrent.CopyOnWriteArrayList

object RenreriaLogger {

    private const val RENRERIA_TAG = "Renreria"

    fun debug(
        tag: String = RENRERIA_TAG,
        msg: String,
        forceLogging: Boolean = false
    ) {
        // forceLogging prints the message even while logEnabled is false; the listeners below are
        // notified in either case.
        if (logEnabled || forceLogging) {
            Log.d(tag, msg)
        }

        fireListeners(tag, msg)
    }

    fun error(
        tag: String = RENRERIA_TAG,
        msg: String,
        forceLogging: Boolean = false
    ) {
        if (logEnabled || forceLogging) {
            Log.e(tag, msg)
        }

        fireListeners(tag, msg)
    }

    fun info(
        tag: String = RENRERIA_TAG,
        msg: String,
        forceLogging: Boolean = false
    ) {
        if (logEnabled || forceLogging) {
            Log.i(tag, msg)
        }

        fireListeners(tag, msg)
    }

    @JvmStatic
    var logEnabled: Boolean = false

    /**
     * A copy-on-write list lets listeners be added while fireListeners iterates, because each
     * iteration reads a snapshot of the list.
     */
    private val listeners = CopyOnWriteArrayList<LoggerListener>()

    @JvmStatic
    fun addLoggerListener(loggerListener: LoggerListener) {
        listeners.add(loggerListener)
    }

    private fun fireListeners(tag: String, msg:String) {
        listeners.forEach {
            it.onLog(tag, msg)
        }
    }
}
