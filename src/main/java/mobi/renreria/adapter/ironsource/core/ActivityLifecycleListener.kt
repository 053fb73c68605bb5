/*
 * Forwards every activity pause and resume in the app to IronSource.onPause and
 * IronSource.onResume once tryStartListening has registered this singleton with the activity's
 * Application. All other lifecycle events are ignored.
 */
package mobi.renreria.adapter.ironsource.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ironsource.mediationsdk.IronSource

object ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {
    /**
     * Set after the first registration so that repeated calls never add the same callbacks twice,
     * which would forward each pause and resume more than once.
     */
    private var isListening = false

    override fun onActivityPaused(activity: Activity) = IronSource.onPause(activity)

    override fun onActivityResumed(activity: Activity) = IronSource.onResume(activity)

    fun tryStartListening(activity: Activity) {
        if (!isListening) {
            activity.application.registerActivityLifecycleCallbacks(this)
            isListening = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        /* no-op */
    }

    override fun onActivityStarted(activity: Activity) {
        /* no-op */
    }

    override fun onActivityStopped(activity: Activity) {
        /* no-op */
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        /* no-op */
    }

    override fun onActivityDestroyed(activity: Activity) {
        /* no-op */
    }
}
