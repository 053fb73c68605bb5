package mobi.renreria.sdk.internal

/** Receives every SDK log line, logged or not. */
fun interface LoggerListener {
    fun onLog(tag: String, msg: String)
}
