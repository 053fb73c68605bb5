package mobi.renreria.adapter

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.adcolony.sdk.AdColony
import com.applovin.sdk.AppLovinPrivacySettings
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Privacy.model.GDPR
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.ironsource.mediationsdk.IronSource
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.unity3d.ads.metadata.MetaData
import com.vungle.warren.Vungle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import mobi.renreria.adapter.adcolony.core.AdColonyInitializer
import mobi.renreria.adapter.adcolony.interstitial.AdColonyInterstitialFactory
import mobi.renreria.adapter.admob.core.AdMobInitializer
import mobi.renreria.adapter.admob.interstitial.AdMobInterstitialFactory
import mobi.renreria.adapter.applovin.core.AppLovinInitializer
import mobi.renreria.adapter.applovin.interstitial.AppLovinInterstitialFactory
import mobi.renreria.adapter.chartboost.core.ChartboostInitializer
import mobi.renreria.adapter.chartboost.interstitial.ChartboostInterstitialFactory
import mobi.renreria.adapter.fb.banner.FBBannerFactory
import mobi.renreria.adapter.fb.core.FBInitializer
import mobi.renreria.adapter.fb.interstitial.FBInterstitialFactory
import mobi.renreria.adapter.fyber.core.FyberInitializer
import mobi.renreria.adapter.fyber.interstitial.FyberInterstitialFactory
import mobi.renreria.adapter.inmobi.core.InMobiInitializer
import mobi.renreria.adapter.inmobi.interstitial.InMobiInterstitialFactory
import mobi.renreria.adapter.ironsource.core.IronSourceInitializer
import mobi.renreria.adapter.ironsource.interstitial.IronSourceInterstitialFactory
import mobi.renreria.adapter.mintegral.core.MintegralInitializer
import mobi.renreria.adapter.mintegral.interstitial.MintegralInterstitialFactory
import mobi.renreria.adapter.mintegral.rewardedinterstitial.MintegralRewardedInterstitialFactory
import mobi.renreria.adapter.tapjoy.core.TapjoyInitializer
import mobi.renreria.adapter.tapjoy.interstitial.TapjoyInterstitialFactory
import mobi.renreria.adapter.unityads.core.UnityAdsInitializer
import mobi.renreria.adapter.unityads.interstitial.UnityAdsInterstitialFactory
import mobi.renreria.adapter.vungle.core.VungleInitializer
import mobi.renreria.adapter.vungle.interstitial.VungleInterstitialFactory
import mobi.renreria.adapter.vungle.rewardedinterstitial.VungleRewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.ClickType
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The network adapters over the SDK stand-ins, driven as the in-house SDK drives them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdapterJobsTest {
    private lateinit var activity: Activity

    companion object {
        // The networks' SDKs are set up once per process, so they all listen to this one flow.
        private val consented = Privacy(gdprConsent = true, underAgeOfConsent = false, ccpaDoNotSell = true)
        private val privacy = MutableStateFlow(consented)
    }

    private val initializers: List<Pair<AdNetworkInitializer, Map<String, String>>> = listOf(
        FBInitializer to emptyMap(),
        AdColonyInitializer to mapOf("appID" to "adc-app", "zoneIds" to "adc-int,adc-rv"),
        AdMobInitializer to emptyMap(),
        AppLovinInitializer to mapOf("sdkKey" to "al-key"),
        ChartboostInitializer to mapOf("appID" to "cb-app", "appSignature" to "cb-sig"),
        FyberInitializer to mapOf("appID" to "fy-app"),
        InMobiInitializer to mapOf("accountID" to "im-account"),
        IronSourceInitializer to mapOf("appKey" to "is-key"),
        MintegralInitializer to mapOf("appID" to "mb-app", "appKey" to "mb-key"),
        TapjoyInitializer to mapOf("sdkKey" to "tj-key"),
        UnityAdsInitializer to mapOf("gameID" to "ua-game"),
        VungleInitializer to mapOf("appID" to "vg-app"),
    )

    /** Runs a suspending call on the main thread as the SDK does, letting the stand-ins' callbacks through. */
    private fun <T> onMain(block: suspend () -> T): T {
        val call = CoroutineScope(Dispatchers.Main).async { block() }
        idleUntil { call.isCompleted }
        return runBlocking { call.await() }
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(2)
        }
    }

    private open class Recorder {
        val list = mutableListOf<String>()
        fun onLoad() { list += "load" }
        fun onError(error: RenreriaAdError) { list += "error" }
        fun onShow() { list += "show" }
        fun onImpression() { list += "impression" }
        fun onHide() { list += "hide" }
    }

    private class Events : Recorder(), InterstitialListener {
        override fun onClick(clickType: ClickType) { list += "click" }
        override fun onComplete() { list += "complete" }
        override fun onSkip() { list += "skip" }
    }

    private class RewardedEvents : Recorder(), RewardedInterstitialListener {
        override fun onClick(clickType: ClickType) { list += "click" }
        override fun onRewardedVideoStarted() { list += "videoStarted" }
        override fun onRewardedVideoCompleted() { list += "videoCompleted" }
        override fun onEligibleForReward() { list += "reward" }
    }

    private class BannerEvents : Recorder(), BannerListener {
        override fun onClick() { list += "click" }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        privacy.value = consented
        shadowOf(Looper.getMainLooper()).idle()
        initializers.forEach { (initializer, config) -> onMain { initializer.initialize(activity, config, privacy) } }
    }

    @Test
    fun everyNetworkInitializerTakesItsConfigAndPrivacy() {
        initializers.forEach { (initializer, config) ->
            assertTrue(initializer.toString(), onMain { initializer.initialize(activity, config, privacy) } is InitializationResult.Success)
        }
        // GDPR consent given, do-not-sell set, as each network's SDK takes it.
        assertEquals("1", AdColony.getAppOptions().getPrivacyConsentString("GDPR"))
        assertEquals("0", AdColony.getAppOptions().getPrivacyConsentString("CCPA"))
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus())
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getCCPAStatus())
        assertEquals(1, MBridgeSDKFactory.getMBridgeSDK().consentStatus)
        assertEquals(true, MBridgeSDKFactory.getMBridgeSDK().doNotTrackStatus)
        assertEquals(true, AppLovinPrivacySettings.getDoNotSell())
        assertEquals(GDPR.GDPR_CONSENT.BEHAVIORAL, Chartboost.getLegacyDataUseConsent("gdpr").consent)
        assertEquals("1YYN", InneractiveAdManager.getUSPrivacyString())
        assertEquals(true, IronSource.getConsent())
        assertEquals(false, MetaData.committedValue("privacy.consent"))

        // A later change reaches the networks that listen for it.
        privacy.value = Privacy(gdprConsent = false, ccpaDoNotSell = false)
        idleUntil { Vungle.getConsentStatus() == Vungle.Consent.OPTED_OUT }
        assertEquals("0", AdColony.getAppOptions().getPrivacyConsentString("GDPR"))
        assertEquals("1", AdColony.getAppOptions().getPrivacyConsentString("CCPA"))
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getCCPAStatus())
        assertEquals("1YNN", InneractiveAdManager.getUSPrivacyString())
    }

    @Test
    fun everyNetworkInterstitialLoadsShowsAndReports() {
        val ads: List<Triple<InterstitialFactory, String, Map<String, String>>> = listOf(
            Triple(FBInterstitialFactory, "fb-int", emptyMap()),
            Triple(AdColonyInterstitialFactory, "adc-int", emptyMap()),
            Triple(AdMobInterstitialFactory, "admob-int", emptyMap()),
            Triple(AppLovinInterstitialFactory, "al-int", emptyMap()),
            Triple(ChartboostInterstitialFactory, "cb-int", emptyMap()),
            Triple(FyberInterstitialFactory, "fy-int", emptyMap()),
            Triple(InMobiInterstitialFactory, "1234", emptyMap()),
            Triple(IronSourceInterstitialFactory, "is-int", emptyMap()),
            Triple(MintegralInterstitialFactory, "mb-int", mapOf("placementId" to "mb-placement")),
            Triple(TapjoyInterstitialFactory, "tj-int", emptyMap()),
            Triple(UnityAdsInterstitialFactory, "ua-int", emptyMap()),
            Triple(VungleInterstitialFactory, "vg-int", emptyMap()),
        )
        ads.forEach { (factory, id, dynamicIds) ->
            val events = Events()
            val ad = (factory.create(activity, id, dynamicIds, events) as Result.Success).value
            assertTrue("$factory holds its unit", ad.isAdLoadOperationAvailable())
            ad.load()
            idleUntil { events.list.isNotEmpty() }
            assertEquals("$factory", listOf("load"), events.list)
            ad.show()
            idleUntil { "hide" in events.list }
            val shown = events.list.drop(1)
            assertTrue("$factory: $shown", "impression" in shown && shown.last() == "hide" && "error" !in shown)
            ad.destroy()
            assertTrue(!ad.isAdLoadOperationAvailable())
        }
    }

    @Test
    fun loadFailuresReachTheListener() {
        // An AdColony zone that was not configured is not filled, an Audience Network ad without a
        // placement fails, and Vungle refuses to show an ad it never loaded.
        listOf(AdColonyInterstitialFactory to "unknown-zone", FBInterstitialFactory to "").forEach { (factory, id) ->
            val events = Events()
            val ad = (factory.create(activity, id, emptyMap(), events) as Result.Success).value
            ad.load()
            idleUntil { events.list.isNotEmpty() }
            assertEquals("$factory", listOf("error"), events.list)
            ad.destroy()
        }
        val events = Events()
        val vungle = (VungleInterstitialFactory.create(activity, "vg-never-loaded", emptyMap(), events) as Result.Success).value
        vungle.show()
        assertEquals(listOf("error"), events.list)
    }

    @Test
    fun oneAdHoldsAUnitAtATime() {
        val first = (VungleRewardedInterstitialFactory.create(activity, "vg-rv", emptyMap(), RewardedEvents()) as Result.Success).value
        val second = (VungleRewardedInterstitialFactory.create(activity, "vg-rv", emptyMap(), RewardedEvents()) as Result.Success).value
        assertTrue(first.isAdLoadOperationAvailable() && !second.isAdLoadOperationAvailable())
        first.destroy()
        val third = (VungleRewardedInterstitialFactory.create(activity, "vg-rv", emptyMap(), RewardedEvents()) as Result.Success).value
        assertTrue(third.isAdLoadOperationAvailable())
        third.destroy()
    }

    @Test
    fun rewardedAdGrantsTheRewardBeforeHiding() {
        listOf<Pair<RewardedInterstitialFactory, Map<String, String>>>(
            VungleRewardedInterstitialFactory to emptyMap(),
            MintegralRewardedInterstitialFactory to mapOf("placementId" to "mb-rv-placement"),
        ).forEach { (factory, dynamicIds) ->
            val events = RewardedEvents()
            val ad = (factory.create(activity, "rv-unit", dynamicIds, events) as Result.Success).value
            ad.load()
            idleUntil { "load" in events.list }
            ad.show()
            idleUntil { "hide" in events.list }
            assertTrue("$factory: ${events.list}", events.list.indexOf("reward") in 1 until events.list.indexOf("hide"))
            ad.destroy()
        }
    }

    @Test
    fun bannerJoinsItsContainerWhenLoaded() {
        val added = mutableListOf<View>()
        val container = object : BannerContainer {
            override fun onAdd(adView: View) { added += adView }
            override fun onRemove(adView: View) { added -= adView }
            override fun acquireBannerContainer(): ViewGroup = FrameLayout(activity)
            override fun releaseBannerContainer(viewGroup: ViewGroup) {}
        }
        val events = BannerEvents()
        val banner = (FBBannerFactory.create(activity, container, null, "fb-banner", emptyMap(), BannerFactoryMiscParams(false), events) as Result.Success).value
        banner.load()
        idleUntil { "impression" in events.list }
        assertEquals(listOf("load", "show", "impression"), events.list)
        assertEquals(1, added.size)
        banner.destroy()
        assertTrue(added.isEmpty())
    }
}
