/*
 * Reads privacy and consent values from the app's default SharedPreferences and exposes them as
 * nullable properties. Each getter reads preferences on every access and turns any exception into
 * null, or into false for COPPA. The mutable sendConsentStrings flag, true by default, gates only
 * the GPP, TC and US privacy strings. When it is false those getters return null without reading
 * preferences. The content rating, GDPR and COPPA values are not affected by the flag.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.evtavio.sdk.data.enums.RegulatoryKeys
import com.evtavio.sdk.interfaces.utility.IRegulatoryService

internal class RegulatoryService(private val context: Context) : IRegulatoryService {
    private val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    override var sendConsentStrings: Boolean = true

    override val gdprApplies: Boolean?
        get() =
            try {
                if (sharedPref.contains(RegulatoryKeys.GdprApplies.key)) {
                    // The contains check above means the default of 2 is never returned; a stored
                    // 1 gives true, 0 gives false, and any other integer gives null.
                    when (sharedPref.getInt(RegulatoryKeys.GdprApplies.key, 2)) {
                        1 -> true
                        0 -> false
                        else -> null
                    }
                } else {
                    null
                }
            } catch (_: Exception) {
                null
            }

    override val gppString: String?
        get() =
            try {
                if (sendConsentStrings) {
                    sharedPref.getString(RegulatoryKeys.GppString.key, null)
                } else {
                    null
                }
            } catch (_: Exception) {
                null
            }

    override val tcString: String?
        get() =
            try {
                if (sendConsentStrings) {
                    sharedPref.getString(RegulatoryKeys.TcString.key, null)
                } else {
                    null
                }
            } catch (_: Exception) {
                null
            }

    override val usPrivacyString: String?
        get() =
            try {
                if (sendConsentStrings) {
                    sharedPref.getString(RegulatoryKeys.UsPrivacyString.key, null)
                } else {
                    null
                }
            } catch (_: Exception) {
                null
            }

    override val contentRating: String?
        get() =
            try {
                sharedPref.getString(RegulatoryKeys.ContentRating.key, null)
            } catch (_: Exception) {
                null
            }

    override val coppaApplies: Boolean
        get() =
            try {
                // A missing key or a read error both count as COPPA not applying.
                sharedPref.getBoolean(RegulatoryKeys.CoppaApplies.key, false)
            } catch (_: Exception) {
                false
            }
}
