// Stand-in for the Usercentrics consent SDK (a consent UI service, not served): it answers from the
// options it is given, keeps the consent choices on the device, and its banner takes the choice that
// UsercentricsBanner.nextInteraction holds (the host plays the user).
package com.usercentrics.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel
import java.util.UUID

data class UsercentricsOptions(
    val settingsId: String = "",
    val ruleSetId: String = "",
    val loggerLevel: UsercentricsLoggerLevel = UsercentricsLoggerLevel.NONE,
    val consentMediation: Boolean = false,
)

data class UsercentricsServiceConsent(val templateId: String, val name: String, val consentStatus: Boolean)

class UsercentricsReadyStatus(val shouldCollectConsent: Boolean, val consents: List<UsercentricsServiceConsent>)

class UsercentricsError(message: String)

class TCFData(val tcString: String)

class UsercentricsSettings(val settingsId: String, val version: String)

class UsercentricsLocation(val countryCode: String, val regionCode: String)

enum class UsercentricsVariant { GDPR, TCF }

class UsercentricsCMPData(val settings: UsercentricsSettings, val userLocation: UsercentricsLocation, val activeVariant: UsercentricsVariant)

/** The initialised SDK: the consent state of this device for the configured settings. */
class UsercentricsSDK internal constructor(context: Context, private val options: UsercentricsOptions) {
    private val prefs = context.getSharedPreferences("usercentrics", Context.MODE_PRIVATE)
    val controllerId: String = prefs.getString("controllerId", null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString("controllerId", it).apply() }

    /** The services of the settings, with this device's choice (false until given). */
    fun getConsents(): List<UsercentricsServiceConsent> = SERVICES.map { (id, name) ->
        UsercentricsServiceConsent(id, name, prefs.getBoolean("consent_$id", false))
    }

    fun hasChoice() = prefs.contains("choice")

    /** Stores a choice: the services named in accepted get consent, the others not. */
    fun saveChoice(accepted: Set<String>): List<UsercentricsServiceConsent> {
        val edit = prefs.edit().putBoolean("choice", true)
        SERVICES.forEach { (id, name) -> edit.putBoolean("consent_$id", name in accepted) }
        edit.apply()
        return getConsents()
    }

    /** A TC string built from the stored choice: "CP" and one bit per service; answered on a worker thread. */
    fun getTCFData(callback: (TCFData) -> Unit) {
        val data = TCFData(if (!hasChoice()) "" else "CP" + getConsents().joinToString("") { if (it.consentStatus) "1" else "0" })
        Thread { callback(data) }.start()
    }

    val cmpData: UsercentricsCMPData
        get() = UsercentricsCMPData(
            UsercentricsSettings(options.settingsId.ifEmpty { options.ruleSetId }, "1.0.0"),
            UsercentricsLocation("DE", "DE-BE"),
            if (options.ruleSetId.isNotEmpty()) UsercentricsVariant.TCF else UsercentricsVariant.GDPR,
        )

    companion object {
        private val SERVICES = listOf("S1pcEj_jZX" to "AppLovin", "diWdt4yLB" to "Google Analytics for Firebase", "Jy6PlrM3" to "Adjust")
    }
}

object Usercentrics {
    private var sdk: UsercentricsSDK? = null

    val instance: UsercentricsSDK
        get() = sdk ?: throw IllegalStateException("Usercentrics is not initialized")

    /** Options need a settings or a ruleset id. */
    fun initialize(context: Context, options: UsercentricsOptions) {
        sdk = if (options.settingsId.isEmpty() && options.ruleSetId.isEmpty()) null
        else UsercentricsSDK(context.applicationContext, options)
    }

    /** Answers on the main thread once the call has returned, as the SDK does when its settings have loaded. */
    fun isReady(onSuccess: (UsercentricsReadyStatus) -> Unit, onFailure: (UsercentricsError) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            val s = sdk ?: return@post onFailure(UsercentricsError("Usercentrics is not initialized"))
            onSuccess(UsercentricsReadyStatus(!s.hasChoice(), s.getConsents()))
        }
    }
}
