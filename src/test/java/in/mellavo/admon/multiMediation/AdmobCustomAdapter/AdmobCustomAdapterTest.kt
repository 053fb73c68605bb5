package `in`.mellavo.admon.multiMediation.AdmobCustomAdapter

import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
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
        val app = AdmonTestApp.startWithAds()
        val events = mutableListOf<String>()
        // AdMob's part: the adapter is created by the class name its configuration gives
        val adapter = Class.forName(AdmobCustomAdapter::class.java.name).getDeclaredConstructor().newInstance() as AdmobCustomAdapter
        adapter.initialize(app.activity, object : InitializationCompleteCallback {
            override fun onInitializationSucceeded() { events += "initialized" }
            override fun onInitializationFailed(error: String) { events += "init failed $error" }
        }, emptyList())
        val server = Bundle().apply { putString("label", "ECA_IT"); putString("parameter", "floor=2") }
        adapter.loadInterstitialAd(
            MediationInterstitialAdConfiguration(app.activity, server, Bundle()),
            object : MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> {
                override fun onSuccess(ad: MediationInterstitialAd): MediationInterstitialAdCallback = throw AssertionError("loaded")
                override fun onFailure(error: AdError) { events += "load failed ${error.code}" }
            })
        app.idle(1)
        assertEquals(listOf("initialized", "load failed -5204"), events)
    }
}
