/*
 * Opens the first or second Usercentrics consent layer and passes the user's answer through one
 * handler, which calls exactly one of the given callbacks.
 */
package co.mellavo.crux_sdk_android.compliance.UserCentrics

import android.app.Activity
import android.content.Context
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.ui.UsercentricsBanner
import com.usercentrics.sdk.ui.UsercentricsConsentUserResponse
import com.usercentrics.sdk.ui.UsercentricsUserInteraction

/** Shows Usercentrics' consent layers and turns the user's answer into the given callbacks. */
class UsercentricsViewModel(context: Context) {

    fun showFirstLayer(
        activity: Activity,
        onAcceptAllServices: () -> Unit,
        onDeniedAllServices: () -> Unit,
        onSave: (List<UsercentricsServiceConsent>, String, String) -> Unit,
    ) {
        UsercentricsBanner(activity).showFirstLayer {
            // The first layer passes an empty onBack, so an answer other than accept-all, deny-all
            // or granular does nothing here.
            handle(it, onAcceptAllServices, onDeniedAllServices, onSave, {})
        }
    }

    fun showSecondLayer(
        activity: Activity,
        onAcceptAllServices: () -> Unit,
        onDeniedAllServices: () -> Unit,
        onSave: (List<UsercentricsServiceConsent>, String, String) -> Unit,
        onBack: () -> Unit,
    ) {
        // On this layer, an answer other than the three listed interactions runs the caller's
        // onBack.
        UsercentricsBanner(activity).showSecondLayer {
            handle(it, onAcceptAllServices, onDeniedAllServices, onSave, onBack)
        }
    }

    private fun handle(
        response: UsercentricsConsentUserResponse?,
        onAcceptAllServices: () -> Unit,
        onDeniedAllServices: () -> Unit,
        onSave: (List<UsercentricsServiceConsent>, String, String) -> Unit,
        onBack: () -> Unit,
    ) {
        // A null response falls to else, like any interaction not listed.
        when (response?.userInteraction) {
            UsercentricsUserInteraction.ACCEPT_ALL -> onAcceptAllServices()
            UsercentricsUserInteraction.DENY_ALL -> onDeniedAllServices()
            // Only granted services are kept: of three services with one accepted, onSave gets a
            // list of one, plus the controller id and the name GRANULAR.
            UsercentricsUserInteraction.GRANULAR ->
                onSave(response.consents.filter { it.consentStatus }, response.controllerId, response.userInteraction.name)
            else -> onBack()
        }
    }
}

/** The consent service that stands for AppLovin (the ad mediation) in the consent settings. */
object AppLovinAdapter {
    const val LEGAL_BASIS_TEXT = "AppLovin"
}
