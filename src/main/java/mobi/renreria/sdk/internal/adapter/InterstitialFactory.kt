/*
 * Builds one network's interstitial for an ad unit id plus a map of dynamic ids; Result.Failure
 * carries the reason text.
 */
package mobi.renreria.sdk.internal.adapter

import android.app.Activity
import mobi.renreria.sdk.internal.common.Result

interface InterstitialFactory : MetaData {
    fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: InterstitialListener
    ): Result<Interstitial, String>
}
