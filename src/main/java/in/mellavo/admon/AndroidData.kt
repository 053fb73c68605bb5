package `in`.mellavo.admon

import android.app.Activity
import `in`.mellavo.admon.multiMediation.AdmobCustomAdapter.EcaEventManagerInterface
import java.lang.ref.WeakReference

object AndroidData {
    /**
     * Held weakly so this singleton never keeps a finished activity alive; getContext returns null
     * once it has been collected.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var ecaEventManager:EcaEventManagerInterface ?=null
    fun setPlatformActivity(act:Activity){
        activityRef = WeakReference(act)
    }
    fun getContext(): Activity? {
        return activityRef?.get()
    }
    fun getEcaEventManager(): EcaEventManagerInterface? {
        return ecaEventManager
    }
    fun setEcaEventManager(eventManager: EcaEventManagerInterface) {
        ecaEventManager = eventManager
    }
}
