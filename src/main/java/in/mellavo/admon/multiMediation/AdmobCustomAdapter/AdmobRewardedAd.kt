/*
 * Bridges an AdMob rewarded request to the shared event manager in the same way as the
 * interstitial path. loadAd reads label and parameter, lazily creates the manager, and passes it a
 * listener built from this object and AdMob's load callback. showAd rebuilds a listener with the
 * same keys and asks the manager to show. Load exceptions become internal-error failures with a
 * fixed package name as domain; show exceptions are only logged.
 */
package `in`.mellavo.admon.multiMediation.AdmobCustomAdapter

import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData

public class AdmobRewardedAd(
    private val adConfiguration: MediationRewardedAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
) : MediationRewardedAd {


    /**
     * Exceptions are logged here and are also passed to the callback as a load failure.
     */
    fun loadAd() {
        try {

            println("mediation log: adsSdk: multiMediation: ECA: AdMob Rewarded loadAd started")

            val label = adConfiguration.serverParameters.getString("label") ?: ""
            val parameter = adConfiguration.serverParameters.getString("parameter") ?: ""

            println("mediation log: adsSdk: multiMediation: ECA: AdMob Rewarded server parameter: $parameter")

            // If no manager exists even after this, the safe call below skips the load without
            // calling the callback.
            if (AndroidData.ecaEventManager == null) {
                AdmobCustomAdapter.initializeEventManager()
            }

            val listener = EcaRewardedAdListener.getRewardedAdListener(this, callback)

            AndroidData.ecaEventManager?.loadRewardedAd(listener, label, parameter)

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            // Unlike the interstitial class, the error domain is a fixed string rather than the
            // class name.
            callback.onFailure(AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, e.message ?: e.toString(), "in.mellavo.admon"))
        }

    }

    override fun showAd(context: Context) {
        try {

            println("mediation log: adsSdk: multiMediation: ECA: AdMob Rewarded showAd called")

            val label = adConfiguration.serverParameters.getString("label") ?: ""
            val parameter = adConfiguration.serverParameters.getString("parameter") ?: ""

            val listener = EcaRewardedAdListener.getRewardedAdListener(this, callback)

            // A null manager makes this a no-op, and showAd sends no failure to AdMob.
            AndroidData.ecaEventManager?.showRewardedAd(listener, label, parameter)

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

}
