package `in`.mellavo.crux

import android.app.Activity
import android.content.Context

/**
 * The game's entry into the crux SDK (co.mellavo.crux_sdk_android): holds the game's activity and
 * context, which the consent bridge and safe mode use.
 */
object Crux {
    @JvmStatic
    var activity: Activity? = null

    @JvmStatic
    var context: Context? = null
}
