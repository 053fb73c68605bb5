/*
 * Bridges an AdMob interstitial request to the shared event manager. loadAd reads the label and
 * parameter, creates the manager if AndroidData lacks one, and hands the manager a listener built
 * from this object and AdMob's load callback. showAd later passes the same keys with a fresh
 * listener when AdMob asks for the ad to be shown. Load exceptions become internal-error failures
 * named after this class, while show exceptions are only logged.
 */
package `in`.mellavo.admon.multiMediation.AdmobCustomAdapter

import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest

import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData

public class AdmobInterstitialAd(
    private val adConfiguration: MediationInterstitialAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : MediationInterstitialAd {


    /**
     * Exceptions are logged here and are also passed to the callback as a load failure.
     */
    fun loadAd() {
        try {
            println("mediation log: adsSdk: multiMediation: ECA: AdMob Interstitial loadAd started")

            val label = adConfiguration.serverParameters.getString("label") ?: ""
            val parameter = adConfiguration.serverParameters.getString("parameter") ?: ""
            println("mediation log: adsSdk: multiMediation: ECA: AdMob Interstitial server parameter: $parameter")

            // Lazily sets up the manager; if it is still null afterwards, the safe call below
            // skips the load and the callback is not invoked here.
            if (AndroidData.ecaEventManager == null) {
                AdmobCustomAdapter.initializeEventManager()
            }


            val listener = EcaInterstitialAdListener.getInterstitialAdListener(this, callback)

            println("mediation log: adsSdk: multiMediation: ECA: sending final load Call: ${AndroidData.ecaEventManager}::: $label ::: $parameter")

            AndroidData.ecaEventManager?.loadInterstitialAd(listener, label, parameter)

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            callback.onFailure(
                AdError(
                    AdRequest.ERROR_CODE_INTERNAL_ERROR,
                    e.message ?: e.toString(),
                    AdmobInterstitialAd::class.java.name
                )
            )
        }

    }

    /**
     * Builds a new listener from the same object and callback rather than reusing the one from
     * loadAd; failures are logged but nothing is reported back to AdMob from here.
     */
    override fun showAd(context: Context) {
        try {

            println("mediation log: adsSdk: multiMediation: ECA: AdMob Interstitial showAd called")

            // Reads the same keys with the same empty fallback as loadAd, so load and show give
            // the manager matching values.
            val label = adConfiguration.serverParameters.getString("label") ?: ""
            val parameter = adConfiguration.serverParameters.getString("parameter") ?: ""

            val listener = EcaInterstitialAdListener.getInterstitialAdListener(this, callback)

            AndroidData.ecaEventManager?.showInterstitialAd(listener, label, parameter)

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

}
