package co.mellavo.crux_sdk_android.safemode

/** Outcomes of safe mode: the update check, and the pause before a restart. */
interface SafeModeCallback {
    fun onUpdateAvailable()

    fun onNoUpdateAvailable()

    fun onTriggerPause()
}
