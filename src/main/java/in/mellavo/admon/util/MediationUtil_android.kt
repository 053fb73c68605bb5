package `in`.mellavo.admon.util

import android.util.Log
import `in`.mellavo.admon.util.Logger.LogLevel
import java.util.Calendar

/**
 * Returns the local time offset in milliseconds from UTC.
 *
 * @return The local time offset in milliseconds.
 */
fun getLocalTimeOffsetMs(): Long {
    val calendar = Calendar.getInstance()
    val now = calendar.timeInMillis
    // The offset includes any daylight saving in effect now, e.g. UTC+5:30 gives 19,800,000.
    return calendar.timeZone.getOffset(now).toLong()
}

/**
 * Returns the current timestamp in milliseconds.
 *
 * @return The current timestamp in milliseconds.
 */
fun getTimestampNativeMs(): Long {
    // This is wall-clock time, so it jumps if the device clock is changed.
    return System.currentTimeMillis()
}

/**
 * Logs a message with the specified log level, tag, and message content.
 *
 * @param logLevel The log level (e.g., DEBUG, WARN, ERROR).
 * @param tag The tag for the log message.
 * @param message The message content.
 */
fun nativeLog(logLevel: LogLevel, tag: String, message: String) {
    // The when covers every LogLevel, so any new level must be added here.
    when (logLevel) {
        LogLevel.DEBUG -> Log.d(tag, message)
        LogLevel.WARN -> Log.w(tag, message)
        LogLevel.ERROR -> Log.e(tag, message)
    }
}
