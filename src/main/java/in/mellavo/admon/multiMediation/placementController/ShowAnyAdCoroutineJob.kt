/*
 * Tries to show any available ad for a game placement and reports the outcome through a
 * CompletableDeferred. It counts the request in historicClient and sends a view-request tracking
 * event except for placement 2. It then asks the matching controller to show an ad. When a
 * non-banner ad is shown, it sets the app pause status under the placement's name. The deferred is
 * completed with the show result, or with false when an Exception is caught, so a waiter such as
 * ShowAnyAdTimeout gets an answer.
 */
package `in`.mellavo.admon.multiMediation.placementController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.coroutines.CompletableDeferred

internal class ShowAnyAdCoroutineJob(
    private val gamePlacement: Int,
    private val maker: MultiMediationDecisionMaker,
    private val future: CompletableDeferred<Boolean>
) {

        suspend fun run(){
        try {
            // This stays false for placements other than 1, 2 and 3, so those placements complete
            // the future with false.
            var adShowingStatus = false
            AdmonMediation.getInstance().featureController.historicClient.incGameRequestCountForPlacement(gamePlacement)

            if (gamePlacement != 2) {
                //don't call unifiedTracking for banner ads
                AdmonMediation.getInstance().featureController.getUnifiedTracking().gameViewRequest(gamePlacement)
            }

            when (gamePlacement) {
                1 -> adShowingStatus = maker.interstitialController.showAnyAdAvailable() // Interstitial
                2 -> adShowingStatus = maker.bannerController.showAnyAdAvailable(true) // Banner
                3 -> adShowingStatus = maker.rewardedController.showAnyAdAvailable() // Rewarded
            }

            if (adShowingStatus && gamePlacement != 2) {
                //show ad will be called only if ad is available
                AdmonMediation.getInstance().admonConfig.setAdAppPauseStatus(
                    true, MediationUtil.getNameForGamePlacement(
                        gamePlacement
                    )
                )
            }
            future.complete(adShowingStatus) // Complete the future with the show status
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            future.complete(false) // Complete the future with false in case of an error

        }
    }
}

internal fun showAnyAdAvailableCoroutineJob(
    gamePlacement: Int, maker: MultiMediationDecisionMaker, future: CompletableDeferred<Boolean>
): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = { ShowAnyAdCoroutineJob(gamePlacement, maker, future).run() }
