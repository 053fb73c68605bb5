/*
 * Creates placement-based interstitials and exposes the Audience Network version through the
 * MetaData delegate.
 */
package mobi.renreria.adapter.fb.interstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object FBInterstitialFactory : InterstitialFactory, MetaData by MetaData(BuildConfig.FB_VERSION) {

    /**
     * Always returns Success and ignores dynamicIds. A placement that is already claimed shows up
     * only later, as isAdLoadOperationAvailable being false.
     */
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: InterstitialListener
    ): Result<Interstitial, String> = Result.Success(FBInterstitial(activity, id, listener))
}
