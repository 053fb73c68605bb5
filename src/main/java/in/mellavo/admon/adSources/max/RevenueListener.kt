/*
 * Forwards paid-revenue events from MAX to MaxAds, tagged with the mediation ad unit, the revenue,
 * the ad format label and the network name. It prefers an encrypted CPM value from the ad and
 * falls back to the estimated revenue when that value is absent.
 */
package `in`.mellavo.admon.adSources.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener

import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.MediationUtil

class RevenueListener(private val maxAds: MaxAds) : MaxAdRevenueListener {
    override fun onAdRevenuePaid(ad: MaxAd) {
        // Ad revenue
        var oppurtunityRevenue = true
        var minRevenue = ""

        try {
            minRevenue = ad.getAdValue("encrypted_cpm", "")
            if (minRevenue.isNotEmpty()){
                oppurtunityRevenue = false
            }
        } catch (exception: Exception) {
            // Unable to get encrypted_cpm, default to estimated
        }

        if (oppurtunityRevenue) {
            minRevenue = MediationUtil.toNonScientificString(ad.revenue)
            oppurtunityRevenue = true
        }
        // An unknown ad unit id drops the event without calling MaxAds.
        MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(ad.adUnitId)?.let {
            maxAds.onRevenuePaid(
                it.name,
                ad.revenue,
                oppurtunityRevenue,
                minRevenue,
                ad.format.label,
                ad.networkName
            )
        }
    }
}

/** A unit's own revenue listener; the unit is found from the paid ad's id, as in RevenueListener. */
class MaxRevenueListener(maxAds: MaxAds, val adUnitName: String) : MaxAdRevenueListener by RevenueListener(maxAds)
