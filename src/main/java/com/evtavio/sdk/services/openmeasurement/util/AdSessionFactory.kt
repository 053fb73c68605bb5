/*
 * Builds an OM SDK native ad session for an audio ad. getNativeAdSession fixes the configuration
 * to an audio creative with audible impressions and native ownership of impression and media
 * events. It names the partner with the given version and turns each verification node into a
 * script resource. All of this is combined with the OM JavaScript from JsSdkFactory. Unless the ad
 * is a backup banner, the overlay controls are then declared as friendly obstructions and the ad
 * view is registered. The session is returned unstarted, and MeasurementSession starts it.
 */
package com.evtavio.sdk.services.openmeasurement.util

import android.content.Context
import android.view.View

import com.evtavio.sdk.data.models.VerificationNode
import com.iab.omid.library.audiomob.adsession.AdSession
import com.iab.omid.library.audiomob.adsession.AdSessionConfiguration
import com.iab.omid.library.audiomob.adsession.AdSessionContext
import com.iab.omid.library.audiomob.adsession.CreativeType
import com.iab.omid.library.audiomob.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.audiomob.adsession.ImpressionType
import com.iab.omid.library.audiomob.adsession.Owner
import com.iab.omid.library.audiomob.adsession.Partner
import com.iab.omid.library.audiomob.adsession.VerificationScriptResource

import java.net.URL

object AdSessionFactory {
    val TAG = "Evtavio"

    /**
     * Throws for a null or malformed string; the node loop in getNativeAdSession catches this and
     * skips that node.
     */
    fun getURL(url: String?): URL {
        return URL(url)
    }
    /**
     * Null views are ignored, so callers can pass every optional control; each view given is
     * declared with purpose OTHER and the description.
     */
    private fun addFriendlyObstruction(adSession: AdSession, view: View?, description: String) {
        view?.let {
            adSession.addFriendlyObstruction(
                it,
                FriendlyObstructionPurpose.OTHER,
                description
            )
        }
    }

    private fun getVerificationScriptResources(
        resourcesUrl: String?,
        params: String?,
        vendorKey: String?
    ): List<VerificationScriptResource> {
        // Always yields exactly one resource. With null or empty params the vendor key is left
        // out; otherwise the vendor key, URL and params are all passed.
        return listOf(
            if (params.isNullOrEmpty()) {
                VerificationScriptResource.createVerificationScriptResourceWithoutParameters(
                    getURL(resourcesUrl)
                )
            } else {
                VerificationScriptResource.createVerificationScriptResourceWithParameters(
                    vendorKey,
                    getURL(resourcesUrl),
                    params
                )
            }
        )
    }

    private fun registerAdView(view: View?, adSession: AdSession) {
        if (view == null) {
            return
        }

        try {
            // A view that is already laid out is registered at once. A zero-sized view gets one
            // retry in a task posted to it, and is never registered if it is still not positive in
            // both dimensions then.
            if (view.width != 0 && view.height != 0) {
                adSession.registerAdView(view)
            } else {
                view.post {
                    if (view.width > 0 && view.height > 0) {
                        adSession.registerAdView(view)
                    }
                }
            }
        } catch (e: Exception) {}
    }

    fun getNativeAdSession(
        context: Context,
        customReferenceData: String?,
        verificationNodes: List<VerificationNode>,
        version: String?,
        view: View?,
        skipButton: View?,
        countdownText: View?,
        adProgressBar: View?,
        reportButton: View?,
        infoIcon: View?,
        isBackupBanner:Boolean
    ): AdSession {
        // Configuration
        val configuration = AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.AUDIO,
            // creative type
            ImpressionType.AUDIBLE,
            // impression type
            Owner.NATIVE,
            // impression owner
            Owner.NATIVE,
            // video event owner
            false
            // If isolateVerificationScripts is set to true, the scripts will be injected into a iframe at runtime
        )
        val partner = Partner.createPartner(
            "Evtavio", // partner name
            version // partner version
        )
        // Nodes whose resource cannot be turned into a verification script are skipped
        val verificationScriptResources = mutableListOf<VerificationScriptResource>()
        for (node in verificationNodes) {
            try {
                verificationScriptResources.addAll(
                    getVerificationScriptResources(node.resource, node.parameters, node.vendor)
                )
            } catch (e: Exception) {}
        }
        // Context
        val adSessionContext = AdSessionContext.createNativeAdSessionContext(
            partner,
            JsSdkFactory.getJsSdk(context),
            // SDK js, can be loaded via Assets manager
            verificationScriptResources,
            // List of Verification Script Resources as above,
            null,
            // asset needed to specify the content of the page into which this ad is loaded, usually null
            customReferenceData // custom data for the client/publisher. Not needed, usually null
        )
        // Session
        val adSession = AdSession.createAdSession(configuration, adSessionContext)
        // Skip live registration of view
        if (!isBackupBanner) {
            // These controls sit over the ad; declaring them stops OM from counting them as
            // covering the ad view.
            addFriendlyObstruction(adSession, skipButton, "Banner skip button")
            addFriendlyObstruction(adSession, countdownText, "Banner countdown text")
            addFriendlyObstruction(adSession, adProgressBar, "Banner progress bar")
            addFriendlyObstruction(adSession, reportButton, "Banner report button")
            addFriendlyObstruction(adSession, infoIcon, "Banner report info icon")
            // Registration comes last and may be deferred, so the session can be returned before
            // its view is registered.
            registerAdView(view, adSession)
        }
        return adSession
    }
}
