package `in`.mellavo.admon.features.inAppDataSharing

import com.vungle.ads.VungleAds
import com.vungle.ads.fpd.Revenue

@Suppress("UNREACHABLE_CODE")
fun setDataToVungleSdk(vungleData: Map<String, String>, vungleKeys: String) {

    com.vungle.ads.VungleAds.apply {

        // Does nothing until the SDK is initialized, and the values are not kept for a later call.
        if (!VungleAds.isInitialized())
            return

        // Tokens are split on "_" and unknown ones are ignored. Each matched token must be a key
        // in vungleData, or the !! throws and later tokens are skipped.
        vungleKeys.split("_").forEach {
            var revenue: Revenue?
            when (it) {
                "im1" -> {
                    revenue = firstPartyData.revenue
                    revenue.setIsUserAPurchaser(vungleData[it]!! == "1")
                }
                "im2" -> {
                    revenue = firstPartyData.revenue
                    revenue.setIsUserASubscriber(vungleData[it]!! == "1")
                }
                "im3" -> {
                    revenue = firstPartyData.revenue
                    // String values are narrowed to Float precision here.
                    revenue.setLast7DaysUserPltvUsd(vungleData[it]!!.toFloat())
                }
                "im4" -> {
                    revenue = firstPartyData.revenue
                    revenue.setLast30DaysUserPltvUsd(vungleData[it]!!.toFloat())
                }
                "im5" -> {
                    revenue = firstPartyData.revenue
                    revenue.setLast7DaysTotalSpendUsd(vungleData[it]!!.toFloat())
                }
                "im6" -> {
                    revenue = firstPartyData.revenue
                    revenue.setLast30DaysTotalSpendUsd(vungleData[it]!!.toFloat())
                }
                "im7" -> {
                    revenue = firstPartyData.revenue
                    revenue.setTotalEarningsUsd(vungleData[it]!!.toFloat())
                }
            }
        }

    }
}
