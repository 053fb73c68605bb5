/*
 * Reads the auto-update opt-in flag from app-private shared preferences.
 */
package app.update.zip

import android.content.Context
import android.content.SharedPreferences

class UpdatePreferences(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences(
        "SERVICE_LAYER_SHARED_PREF",
        Context.MODE_PRIVATE
    )

    /**
     * Returns null when the key was never written, so an unset flag differs from an explicit
     * false.
     */
    fun getAutoUpdateOptIn(): Boolean? {
        return if (prefs.contains("KEY_AUTO_UPDATE_OPT_IN")) {
            prefs.getBoolean("KEY_AUTO_UPDATE_OPT_IN", false)
        } else null
    }
}
