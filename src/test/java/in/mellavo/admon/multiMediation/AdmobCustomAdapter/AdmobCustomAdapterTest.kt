/*
 * Drives the adapter the way AdMob's mediation layer would: it is built by class name, initialised
 * and asked to load. Every callback it fires is appended as a string to a local events list, so
 * one assertEquals checks both which callbacks ran and their order. The first test leaves the
 * app's event manager as the start left it and expects a load failure to come back. The second
 * installs a stub event manager whose banner fills at once, fires the banner listener's display
 * and click signals, and checks how they turn into AdMob's callback calls.
 */
package `in`.mellavo.admon.multiMediation.AdmobCustomAdapter

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.src.AdmonTestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 7: AdMob creates the custom event by its class name and loads an interstitial through it; the
 * adapter relays the load to the app's event manager, whose answer (no custom-adapter flow runs for
 * this player, so not initialised) reaches AdMob's callback.
 */
@RunWith(RobolectricTestRunner::class)
class AdmobCustomAdapterTest {

    @Test
    fun anInterstitialLoadIsRelayedToTheEventManagerAndItsAnswerToAdMob() {
        // startWithAds applies Dart's computed units and idles five seconds, so the app's ad layer
        // is running before the adapter is asked for anything.
        val app = AdmonTestApp.startWithAds()
        val events = mutableListOf<String>()
        // AdMob's part: the adapter is created by the class name its configuration gives
        val adapter = Class.forName(AdmobCustomAdapter::class.java.name).getDeclaredConstructor().newInstance() as AdmobCustomAdapter
        // The initialise callback only records its outcome; the expected list requires success to
        // be reported before the load's answer.
        adapter.initialize(app.activity, object : InitializationCompleteCallback {
            override fun onInitializationSucceeded() { events += "initialized" }
            override fun onInitializationFailed(error: String) { events += "init failed $error" }
        }, emptyList())
        // The label and parameter strings travel in the server bundle, as AdMob would pass them
        // from its configuration; the second Bundle is empty.
        val server = Bundle().apply { putString("label", "ECA_IT"); putString("parameter", "floor=2") }
        adapter.loadInterstitialAd(
            MediationInterstitialAdConfiguration(app.activity, server, Bundle()),
            object : MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> {
                // A successful load would break the test, so onSuccess throws instead of returning
                // a callback.
                override fun onSuccess(ad: MediationInterstitialAd): MediationInterstitialAdCallback = throw AssertionError("loaded")
                override fun onFailure(error: AdError) { events += "load failed ${error.code}" }
            })
        // Idling gives any answer posted to the main looper time to reach onFailure before the
        // list is checked.
        app.idle(1)
        // Exactly two entries are expected: init success, then a failure with code -5204. Any
        // success, extra callback or other code changes the list and fails the test.
        assertEquals(listOf("initialized", "load failed -5204"), events)
    }

    /** Job 7: a banner loaded through the adapter reports its impression and its click to AdMob. */
    @Test
    fun aLoadedBannerReportsItsImpressionAndClickToAdMob() {
        // A plain start is enough here because the event manager is replaced below rather than
        // used as the app set it up.
        val app = AdmonTestApp.start()
        val events = mutableListOf<String>()
        // the event manager's part: the banner fills at once
        AndroidData.setEcaEventManager(object : EcaEventManagerInterface {
            override fun initialize(activity: Activity?) = true
            // The !! means a null listener from the adapter throws here, and the test fails before
            // any event is recorded.
            override fun loadAdView(listener: EcaBannerAdListener?, adUnitId: String?, adData: String?) { listener!!.onAdViewAdLoaded(View(app.activity)) }
            override fun loadRewardedAd(listener: EcaRewardedAdListener?, adUnitId: String?, adData: String?) {}
            override fun loadInterstitialAd(listener: EcaInterstitialAdListener?, adUnitId: String?, adData: String?) {}
            override fun showRewardedAd(listener: EcaRewardedAdListener?, adUnitId: String?, adData: String?) {}
            override fun showInterstitialAd(listener: EcaInterstitialAdListener?, adUnitId: String?, adData: String?) {}
        })
        val server = Bundle().apply { putString("label", "ECA_BN"); putString("parameter", "floor=2") }
        AdmobCustomAdapter().loadBannerAd(
            MediationBannerAdConfiguration(app.activity, server, Bundle()),
            object : MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> {
                // Records the load, then returns the callback object to which the adapter's later
                // impression and click reports are delivered.
                override fun onSuccess(ad: MediationBannerAd): MediationBannerAdCallback {
                    events += "loaded"
                    return object : MediationBannerAdCallback {
                        override fun onAdOpened() { events += "opened" }
                        override fun onAdClosed() { events += "closed" }
                        override fun reportAdImpression() { events += "impression" }
                        override fun reportAdClicked() { events += "clicked" }
                        override fun onAdLeftApplication() { events += "left" }
                    }
                }
                override fun onFailure(error: AdError) { events += "load failed ${error.code}" }
            })
        // the banner is displayed, then clicked
        EcaBannerAdListener.onAdViewAdDisplayed()
        // The click follows the display with no idling, so everything both trigger must be
        // reported synchronously for the list below to be complete.
        EcaBannerAdListener.onAdViewAdClicked()
        // After the load, the display maps to one entry, impression. The click maps to three
        // entries, clicked, opened and left, in that order.
        assertEquals(listOf("loaded", "impression", "clicked", "opened", "left"), events)
    }
}
