package `in`.mellavo.crux.compliance

import android.content.Context
import co.mellavo.crux_sdk_android.compliance.ComplianceConstants
import co.mellavo.crux_sdk_android.compliance.UserCentrics.AppLovinAdapter
import co.mellavo.crux_sdk_android.compliance.UserCentrics.UserCentricBridgePlugin
import co.mellavo.crux_sdk_android.compliance.models.ApplyConsentsResponse
import co.mellavo.crux_sdk_android.compliance.models.ComplianceConsents
import com.applovin.sdk.AppLovinPrivacySettings
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsServiceConsent
import `in`.mellavo.admon.src.controller.Mediation
import `in`.mellavo.crux.Crux

/**
 * The game's side of the consent bridge: initialises Usercentrics, shows its layers on the game's
 * activity, and applies the user's answer (consent to AppLovin, the mediation of every ad SDK) to the
 * ad SDKs through the mediation layer.
 */
object ComplianceBridge {
    private val plugin = UserCentricBridgePlugin()

    /** The consents last applied, with the TC string and the settings they came from. */
    @JvmStatic
    var appliedConsents: ApplyConsentsResponse? = null
        private set

    /** Initialises with a settings id and, once ready, shows the first layer when consent is needed. */
    @JvmStatic
    fun initialise(context: Context, settingsId: String) {
        ComplianceConstants.load(settingsId)
        plugin.initialiseWithSettingId(context, settingsId) { success, _ ->
            val activity = Crux.activity
            if (success && activity != null) plugin.showCMPIfNeeded(activity, ::onUserResponse, ::applyConsents)
        }
    }

    @JvmStatic
    fun showCMPSecondLayer() {
        val activity = Crux.activity ?: return
        plugin.showSecondLayer(activity, ::onUserResponse)
    }

    fun onUserResponse(accepted: Boolean) {
        applyConsents(Usercentrics.instance.getConsents())
    }

    fun applyConsents(consents: List<UsercentricsServiceConsent>) {
        val appLovin = consents.firstOrNull { it.name == AppLovinAdapter.LEGAL_BASIS_TEXT }?.consentStatus ?: false
        AppLovinPrivacySettings.setHasUserConsent(appLovin, Crux.context ?: Crux.activity)
        if (appLovin) Mediation.grantConsents() else Mediation.revokeConsents()
        appliedConsents = ApplyConsentsResponse(
            plugin.getTcString(),
            plugin.getUcSettings().toMutableMap(),
            consents.map { ComplianceConsents(it.templateId, it.name, it.consentStatus) }.toMutableList(),
        )
    }
}
