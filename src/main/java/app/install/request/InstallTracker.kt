package app.install.request

import android.os.SystemClock

/** Keeps count of the batch install requests sent, and when the last one went. */
object InstallTracker {
    var count = 0
        private set
    var lastTrackedAt = 0L
        private set

    fun track() {
        count++
        lastTrackedAt = SystemClock.elapsedRealtime()
    }
}
