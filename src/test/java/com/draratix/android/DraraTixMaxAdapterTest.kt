/*
 * Drives the DraraTix MAX adapter through initialization and through interstitial, rewarded and
 * banner loads and shows under Robolectric. MAX's parameter objects and listeners are built as
 * dynamic proxies: parameters answer only the getters the adapter reads, and listeners log each
 * callback's name. Every listener and the init callback append to one list, so the final assertion
 * checks the order of callbacks across all formats as well as which ones fired.
 */
package com.draratix.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTix
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DraraTixMaxAdapterTest {
    /**
     * Shared by every recorder and the init callback, in order of arrival.
     */
    private val events = mutableListOf<String>()

    /** MAX's parameters for one ad: app id, placement and consent. */
    private inline fun <reified T> parameters(placement: String, consent: Boolean?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            when (method.name) {
                "getServerParameters" -> Bundle().apply { putString("app_id", "1000201301") }
                "getThirdPartyAdPlacementId" -> placement
                "hasUserConsent" -> consent
                "isDoNotSell" -> false
                else -> null
            }
        } as T

    /** A listener of the given kind that records each callback's name (and a loaded view). */
    private inline fun <reified T> recorder(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            events.add(method.name + when (val arg = args?.firstOrNull()) {
                is MaxAdapterError -> " ${arg.errorCode}"
                is android.view.View -> " view"
                else -> ""
            })
            // Listener methods return void, so null is a valid result for each of them.
            null
        } as T

    @Test
    fun initializesThenLoadsAndShowsEachFormat() {
        DraraTix.reset()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = DraraTixMaxAdapter(AppLovinSdk.getInstance(activity))
        // hasUserConsent is true here, which the next assertion expects to surface as
        // CONSENT_GIVEN.
        adapter.initialize(parameters<MaxAdapterInitializationParameters>("", true), activity) { status, _ ->
            events.add("init $status")
        }
        assertEquals(ConsentStatus.CONSENT_GIVEN, DraraTix.consentStatus)

        adapter.loadInterstitialAd(parameters("inter", true), activity, recorder<MaxInterstitialAdapterListener>())
        adapter.showInterstitialAd(parameters("inter", true), activity, recorder<MaxInterstitialAdapterListener>())
        // A second show of the same loaded interstitial; the expected events show it reports
        // onInterstitialAdDisplayFailed with the UNSPECIFIED code, so one load backs only one
        // show.
        adapter.showInterstitialAd(parameters("inter", true), activity, recorder<MaxInterstitialAdapterListener>())
        adapter.loadRewardedAd(parameters("rewarded", false), activity, recorder<MaxRewardedAdapterListener>())
        adapter.showRewardedAd(parameters("rewarded", false), activity, recorder<MaxRewardedAdapterListener>())
        adapter.loadAdViewAd(parameters("banner", null), MaxAdFormat.BANNER, activity, recorder<MaxAdViewAdapterListener>())
        // Runs everything posted to the main looper, so callbacks delivered later are logged
        // before events is compared.
        ShadowLooper.idleMainLooper()
        // The banner entry ends in " view" because the recorder tags a View passed as the first
        // argument.
        assertEquals(
            listOf(
                "init ${MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS}",
                "onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdHidden",
                "onInterstitialAdDisplayFailed ${MaxAdapterError.UNSPECIFIED.errorCode}",
                "onRewardedAdLoaded", "onRewardedAdDisplayed", "onUserRewarded", "onRewardedAdHidden",
                "onAdViewAdLoaded view", "onAdViewAdDisplayed",
            ),
            events,
        )
        // The banner load passed null consent, the last value given, and the status ends unknown,
        // so each call's parameters update consent rather than the value set at init being kept.
        assertEquals(ConsentStatus.CONSENT_STATUS_UNKNOWN, DraraTix.consentStatus)
    }
}
