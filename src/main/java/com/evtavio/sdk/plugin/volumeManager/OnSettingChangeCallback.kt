/*
 * Single-method hook, implemented by AndroidEvtavioApi, that runs when observed settings change.
 */
package com.evtavio.sdk.plugin.volumeManager

import android.content.Context

interface OnSettingChangeCallback {
    fun callback(context: Context)
}
