/*
 * Reacts to each settings change by building a fresh AndroidEvtavioApi and running its callback
 * with the stored context, ignoring its own notifications.
 */
package com.evtavio.sdk.plugin.volumeManager

import android.content.Context
import android.database.ContentObserver
import android.os.Handler

internal class SettingObserver(private var context: Context, handler: Handler?) :
    ContentObserver(handler) {
    override fun deliverSelfNotifications(): Boolean {
        return false
    }

    override fun onChange(selfChange: Boolean) {
        val androidAPI = AndroidEvtavioApi()
        androidAPI.callback(context)
    }
}
