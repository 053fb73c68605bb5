/*
 * Defines the events a network adapter reports back to mediation, each keyed by placement id and
 * most also carrying revenue, a network label or a request id.
 */
package `in`.mellavo.admon.networks

interface NetworkCallbackInterface {
    /**
     * networkAdId defaults to null, so callers may leave it out.
     */
    fun onAdLoaded(placementId: String, revenue: Double, network: String, creativeId: String?, networkAdId: String? = null)
    fun onAdLoadFailed(placementId: String, network: String, errorMsg : String, requestId: Int)
    fun onAdDisplayed(placementId: String, revenue: Double, network: String, requestId: Int)
    fun onAdDisplayFailed(placementId: String, requestId: Int, errorMsg : String)
    fun onAdHidden(placementId: String, requestId: Int)
    fun onAdClicked(placementId: String, requestId: Int)
    fun onUserRewarded(placementId: String, requestId: Int)
    fun onSdkInitialized(placementId: String)
}
