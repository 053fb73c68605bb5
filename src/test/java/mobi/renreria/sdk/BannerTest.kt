/*
 * Robolectric test that builds a BannerImpl by hand around a fake AdMob banner factory and checks
 * that it shows the banner and later refreshes it. The fake numbers each view it creates. On load
 * it reports load, adds the view to the container, then reports show and impression, all before
 * load returns, and destroy removes only that view. The test waits for the first show and lets 25
 * s of looper time pass to check that nothing else happened. It then waits for a refresh that
 * hides the first banner and shows a second one.
 */
package mobi.renreria.sdk

import android.app.Activity
import android.app.Application
import android.view.View
import java.time.Duration
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import mobi.renreria.sdk.internal.BannerImpl
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.core.ad.AdCap
import mobi.renreria.sdk.internal.core.ad.source.bid.EmptyBidSource
import mobi.renreria.sdk.internal.core.ad.source.waterfall.createBannerSource
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.WaterfallAdUnit
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.reporting.AdEventReporterImpl
import mobi.renreria.sdk.publisher.BannerListener as PublisherBannerListener
import mobi.renreria.sdk.publisher.RenreriaAd
import mobi.renreria.sdk.publisher.RenreriaAdError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BannerTest {
    /**
     * Publisher callbacks as strings, in the order they arrive; the assertions compare this list
     * exactly.
     */
    private val calls = mutableListOf<String>()
    /**
     * Counts created banners, so each view's tag names the creation it came from.
     */
    private var created = 0

    /**
     * Delegation to MetaData("1.0") supplies the MetaData members, so only create needs writing.
     */
    private val network = object : BannerFactory, MetaData by MetaData("1.0") {
        override fun create(activity: Activity, bannerContainer: BannerContainer, refreshSeconds: Int?, id: String,
                            dynamicIds: Map<String, String>, miscParams: BannerFactoryMiscParams, listener: BannerListener): Result<Banner, String> {
            // Pre-increment, so the first view is banner-1 and the second banner-2.
            val view = View(activity).apply { tag = "banner-${++created}" }
            return Result.Success(object : Banner {
                // All four steps run synchronously inside load, in this order.
                override fun load() { listener.onLoad(); bannerContainer.onAdd(view); listener.onShow(); listener.onImpression() }
                // Removes only this banner's view, so a newer view already added stays.
                override fun destroy() = bannerContainer.onRemove(view)
            })
        }
    }

    @Test
    fun bannerIsShownInItsContainerAndRefreshedAfterItsRefreshTime() {
        val activity = startedActivity()
        sdkHost(activity)
        val container = android.widget.FrameLayout(activity)
        val adapterContainer = object : BannerContainer {
            override fun onAdd(adView: View) = container.addView(adView)
            override fun onRemove(adView: View) = container.removeView(adView)
            override fun acquireBannerContainer() = container
            override fun releaseBannerContainer(viewGroup: android.view.ViewGroup) = viewGroup.removeAllViews()
        }
        // The waterfall holds one unit, b1, on AdMob, and AdMob maps to the fake factory, so every
        // load creates a new fake banner. Both bid sources are empty.
        val signals = AdPlacementTypeContextualSignals(1)
        val banner = BannerImpl(
            activity, signals,
            createBannerSource(activity, adapterContainer, 30, mapOf(AdNetwork.AdMob to network), signals, 5, "WB0BNcontE_", "US",
                AbTestInfo(null, null), listOf(WaterfallAdUnit("b1", "banner", AdNetwork.AdMob, 1, 100_000, null, 2_000, emptyMap())),
                BannerFactoryMiscParams(false)),
            false, EmptyBidSource(), EmptyBidSource(), MutableStateFlow(true), 30, false, 10_000, 5_000,
            AppServiceLocator.connectionStatusService, AppServiceLocator.activityLifecycleService, AppServiceLocator.appLifecycleService,
            AbTestInfo(null, null), 5, AdCap(5, null, null, AppServiceLocator.renreriaDb.adCapDao()), AdEventReporterImpl,
        )
        // The listener is set after construction, and calls stays empty until a callback comes
        // through it.
        banner.listener = object : PublisherBannerListener {
            override fun onAdLoadSuccess(ad: RenreriaAd) { calls += "loaded" }
            override fun onAdLoadFailed(error: RenreriaAdError) { calls += "loadFailed" }
            override fun onAdShowSuccess(ad: RenreriaAd) { calls += "shown:${ad.networkName}" }
            override fun onAdShowFailed(error: RenreriaAdError) { calls += "showFailed" }
            override fun onAdHidden(ad: RenreriaAd) { calls += "hidden:${ad.networkName}" }
            override fun onAdClicked(ad: RenreriaAd) { calls += "clicked" }
        }
        // The only entry expected is the show; no load callback reaches the publisher listener
        // here.
        runUntil { calls.isNotEmpty() }
        assertEquals(listOf("shown:AdMob"), calls.toList())
        assertEquals("banner-1", container.getChildAt(0).tag)

        // 25 s of looper time pass without another callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25))
        assertEquals(1, calls.size)
        // The refresh adds two entries in order: hidden for the old banner, then shown for the new
        // one.
        runUntil(10_000) { calls.size >= 3 }
        assertEquals(listOf("shown:AdMob", "hidden:AdMob", "shown:AdMob"), calls.toList())
        // One child, tagged banner-2, so the first view was removed and the new one added.
        assertEquals(1, container.childCount)
        assertEquals("banner-2", container.getChildAt(0).tag)
        // Destroy ends the banner once the refresh has been checked.
        banner.destroy()
    }
}
