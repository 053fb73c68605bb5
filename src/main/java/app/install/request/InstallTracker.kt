package app.install.request

/** Called after each batch install request is sent; nothing reads a count or time of them, so none is kept. */
object InstallTracker {
    fun track() = Unit
}
