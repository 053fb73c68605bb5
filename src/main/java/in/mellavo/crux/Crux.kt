package `in`.mellavo.crux

import android.app.Activity
import android.content.Context
import co.mellavo.crux_sdk_android.configProvider.ConfigProvider
import co.mellavo.crux_sdk_android.configProvider.GlobalSettings
import co.mellavo.crux_sdk_android.safemode.SafeModeCallback
import co.mellavo.crux_sdk_android.safemode.SafeModePlugin
import co.mellavo.crux_sdk_android.utils.UtilLogger
import `in`.WordSearch.WordBliss.R
import `in`.mellavo.Game
import `in`.mellavo.crux.compliance.ComplianceBridge

/**
 * The game's entry into the crux SDK (co.mellavo.crux_sdk_android): holds the game's activity and
 * context, which the consent bridge and safe mode use. Once the game hands its context over (at
 * each start), the config provider gets the game's settings, safe mode checks for an update and
 * the consent bridge starts (for a user in the CMP variant).
 */
object Crux : SafeModeCallback {
    @JvmStatic
    var activity: Activity? = null

    @JvmStatic
    var context: Context? = null
        set(value) {
            field = value
            if (value != null) start(value)
        }

    private val safeMode = SafeModePlugin()
    private val log = UtilLogger()

    private fun start(context: Context) {
        ConfigProvider.initialiseSDKConfig(GlobalSettings("14", "0"))
        ConfigProvider.getInstance()
        safeMode.initialiseCallbacks(this)
        safeMode.checkForUpdates(context)
        if (Game.getIsEligibleForCmp()) ComplianceBridge.initialise(context, context.getString(R.string.crux_settings_id))
    }

    override fun onUpdateAvailable() = log.info("crux", "safe mode: update available")

    override fun onNoUpdateAvailable() = log.info("crux", "safe mode: no update available")

    override fun onTriggerPause() = log.info("crux", "safe mode: pause before restart")
}
