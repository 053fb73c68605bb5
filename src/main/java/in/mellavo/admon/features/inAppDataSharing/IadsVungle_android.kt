/*
 * Writes the vn values named in an underscore-separated key list into the Vungle SDK's first-party
 * revenue data. It does nothing while the SDK is not initialized.
 */
package `in`.mellavo.admon.features.inAppDataSharing

import com.vungle.ads.VungleAds
import com.vungle.ads.fpd.Revenue

@Suppress("UNREACHABLE_CODE")
fun setDataToVungleSdk(vungleData: Map<String, String>, vungleKeys: String) {

    com.vungle.ads.VungleAds.apply {

        // Nothing is queued here, so values passed before initialization are dropped.
        if (!VungleAds.isInitialized())
            return

        // Tokens such as "vn1_vn3" are split on "_" and unknown ones are ignored. Each matched
        // token must be a key in vungleData, or the !! throws and later tokens are skipped.
        vungleKeys.split("_").forEach {
            // Each branch fetches firstPartyData.revenue on its own, so tokens work in any order.
            var revenue: Revenue?
            when (it) {
                "vn1" -> {
                    revenue = firstPartyData.revenue
                    revenue.setIsUserAPurchaser(vungleData[it]!! == "1")
                }
                "vn2" -> {
                    revenue = firstPartyData.revenue
                    revenue.setIsUserASubscriber(vungleData[it]!! == "1")
                }
                "vn3" -> {
                    revenue = firstPartyData.revenue
                    // Amounts are stored as decimal strings and parsed back to Float here, so
                    // Double precision is narrowed, and a non-numeric string throws.
                    revenue.setLast7DaysUserPltvUsd(vungleData[it]!!.toFloat())
                }
                "vn4" -> {
                    revenue = firstPartyData.revenue
                    revenue.setLast30DaysUserPltvUsd(vungleData[it]!!.toFloat())
                }
                "vn5" -> {
                    revenue = firstPartyData.revenue
                    revenue.setLast7DaysTotalSpendUsd(vungleData[it]!!.toFloat())
                }
                "vn6" -> {
                    revenue = firstPartyData.revenue
                    revenue.setLast30DaysTotalSpendUsd(vungleData[it]!!.toFloat())
                }
                "vn7" -> {
                    revenue = firstPartyData.revenue
                    // vn7 carries the adjusted lifetime total from calculateData and is narrowed
                    // to Float like the other amounts.
                    revenue.setTotalEarningsUsd(vungleData[it]!!.toFloat())
                }
            }
        }

    }
}
