// Stand-in for the Usercentrics consent SDK (a consent UI service, not served): it answers from the
// options it is given, keeps the consent choices on the device, and its banner takes the choice that
// UsercentricsBanner.nextInteraction holds (the host plays the user).
package com.usercentrics.sdk.ui

import android.content.Context
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsServiceConsent

enum class UsercentricsUserInteraction { ACCEPT_ALL, DENY_ALL, GRANULAR, NO_INTERACTION }

class UsercentricsConsentUserResponse(
    val userInteraction: UsercentricsUserInteraction,
    val consents: List<UsercentricsServiceConsent>,
    val controllerId: String,
)

/** The consent banner. The user's answer is nextInteraction (GRANULAR accepts granularAccepted). */
class UsercentricsBanner(private val context: Context) {
    fun showFirstLayer(callback: (UsercentricsConsentUserResponse?) -> Unit) = answer(callback)

    fun showSecondLayer(callback: (UsercentricsConsentUserResponse?) -> Unit) = answer(callback)

    private fun answer(callback: (UsercentricsConsentUserResponse?) -> Unit) {
        val sdk = Usercentrics.instance
        shown++
        val all = sdk.getConsents().map { it.name }.toSet()
        val consents = when (nextInteraction) {
            UsercentricsUserInteraction.ACCEPT_ALL -> sdk.saveChoice(all)
            UsercentricsUserInteraction.DENY_ALL -> sdk.saveChoice(emptySet())
            UsercentricsUserInteraction.GRANULAR -> sdk.saveChoice(granularAccepted)
            UsercentricsUserInteraction.NO_INTERACTION -> return callback(null)
        }
        callback(UsercentricsConsentUserResponse(nextInteraction, consents, sdk.controllerId))
    }

    companion object {
        @JvmStatic
        var nextInteraction = UsercentricsUserInteraction.ACCEPT_ALL

        @JvmStatic
        var granularAccepted: Set<String> = emptySet()

        /** How many times a layer was shown. */
        @JvmStatic
        var shown = 0
    }
}
