package `in`.mellavo.admon.util

import `in`.mellavo.admon.AdmonMediation

object Logger {

    /** The log filter prefix. */
    const val LOG_FILTER = "mediation log: adsSdk: "

    /** The tag used for logging. */
    private const val TAG = "Admon"

    /**
     * Log a debug message.
     *
     * @param message The log message.
     */
    fun d(message: String) {
        MediationUtil.log(LogLevel.DEBUG, TAG, message)
    }

    /**
     * Log an error message.
     *
     * @param message The log message.
     */
    fun e(message: String) {
        MediationUtil.log(LogLevel.ERROR, TAG, message)
        // Each error is also reported as a new Exception built from the message, so its stack
        // trace points to this call.
        AdmonMediation.instance.admonConfig.logException(Exception(message))
    }
    
    /**
     * Log an Warn message.
     *
     * @param message The log message.
     */
    fun w(message: String) {
        // Warnings, like debug messages, are only logged and are not reported.
        MediationUtil.log(LogLevel.WARN, TAG, message)
    }

    /**
     * Log an exception.
     *
     * @param message The log message.
     */
    fun e(message: String, exception: Exception) {
        // If the exception has no message, the log line ends in "Reason - null".
        MediationUtil.log(LogLevel.ERROR, TAG, "$message. Reason - ${exception.message}")
        AdmonMediation.instance.admonConfig.logException(exception)
    }

    /**
     * Log levels.
     */
    enum class LogLevel {
        DEBUG, WARN, ERROR
    }
}
