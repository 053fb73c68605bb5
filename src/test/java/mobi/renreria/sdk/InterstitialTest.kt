package mobi.renreria.sdk

import android.app.Activity
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.core.ad.AdCap
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.WaterfallAdUnit
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ortb.model.FrameworkName
import mobi.renreria.sdk.internal.core.reporting.AdEventReporterImpl
import mobi.renreria.sdk.publisher.Interstitial
import mobi.renreria.sdk.publisher.RenreriaInterstitialAd
import mobi.renreria.sdk.publisher.RenreriaRewardedAd
import mobi.renreria.sdk.publisher.RewardedInterstitial
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.app.Application

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InterstitialTest {
    private lateinit var activity: Activity
    private val network = FakeNetwork()
    private val listener = RecordingListener()

    @Before
    fun setUp() {
        activity = startedActivity()
        sdkHost(activity)
    }

    private fun unit(id: String, priority: Int, cpm: Long) =
        WaterfallAdUnit(id, "unit $id", AdNetwork.AdMob, priority, cpm, "exact", 1_000, emptyMap())

    private fun interstitial(units: List<WaterfallAdUnit>, cap: AdCap = noCap()): RenreriaInterstitialAd = Interstitial(
        activity, "api", "access", 7, "WB0ITcontE_", "US", AbTestInfo(null, null), "pub", MutableStateFlow(null),
        FrameworkName.Native, 2, mapOf(AdNetwork.AdMob to network.interstitials), false, emptyMap(), emptyMap(), emptyMap(),
        null, 1_000, 10_000, 1_000, AdPlacementTypeContextualSignals(1), AppSessionContextualSignals(AppServiceLocator.appSessionRepository),
        units, cap, AdEventReporterImpl, listener,
    )

    private fun noCap() = AdCap(7, null, null, AppServiceLocator.renreriaDb.adCapDao())

    @Test
    fun loadsFromTheWaterfallAndShowsWithTheListenerCallbacks() {
        val ad = interstitial(listOf(unit("a", 1, 2_000_000)))
        runUntil { ad.isAdLoaded() }
        ad.load()
        runUntil { listener.calls.isNotEmpty() }
        assertEquals("loaded:AdMob", listener.calls[0])

        ad.show()
        runUntil { listener.calls.any { it.startsWith("hidden") } }
        assertEquals(listOf("loaded:AdMob", "shown:AdMob", "clicked:AdMob", "hidden:AdMob"), listener.calls.toList())
        ad.destroy()
    }

    @Test
    fun showWithoutAnAdFails() {
        network.fills = false
        val ad = interstitial(listOf(unit("a", 1, 0)))
        ad.show()
        runUntil { listener.calls.isNotEmpty() }
        assertEquals("showFailed:No ads loaded yet", listener.calls[0])
        assertTrue(network.loads > 0)
        ad.destroy()
    }

    @Test
    fun rewardedShowRewardsTheUser() {
        val ad: RenreriaRewardedAd = RewardedInterstitial(
            activity, "api", "access", 8, "WB0RVcontE_", "US", AbTestInfo(null, null), "pub", MutableStateFlow("player"),
            "", FrameworkName.Native, 1, mapOf(AdNetwork.AdMob to network.rewarded), false, emptyMap(), emptyMap(), emptyMap(),
            null, 1_000, 10_000, 1_000, AdPlacementTypeContextualSignals(1), AppSessionContextualSignals(AppServiceLocator.appSessionRepository),
            listOf(unit("r", 1, 5_000_000)), AdCap(8, null, null, AppServiceLocator.renreriaDb.adCapDao()), AdEventReporterImpl, listener, "10.0.0.1",
        )
        runUntil { ad.isAdLoaded() }
        ad.show()
        runUntil { listener.calls.any { it.startsWith("hidden") } }
        assertEquals(listOf("shown:AdMob", "videoStarted", "videoCompleted", "rewarded", "hidden:AdMob"), listener.calls.toList())
        ad.destroy()
    }
}
