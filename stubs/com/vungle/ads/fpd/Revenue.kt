// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads.fpd

/** The user's spend and value figures that the app shares with the network. */
class Revenue {
    val values: MutableMap<String, Any> = HashMap()
    fun setIsUserAPurchaser(value: Boolean) { values["isUserAPurchaser"] = value }
    fun setIsUserASubscriber(value: Boolean) { values["isUserASubscriber"] = value }
    fun setLast7DaysUserPltvUsd(value: Float) { values["last7DaysUserPltvUsd"] = value }
    fun setLast30DaysUserPltvUsd(value: Float) { values["last30DaysUserPltvUsd"] = value }
    fun setLast7DaysTotalSpendUsd(value: Float) { values["last7DaysTotalSpendUsd"] = value }
    fun setLast30DaysTotalSpendUsd(value: Float) { values["last30DaysTotalSpendUsd"] = value }
    fun setTotalEarningsUsd(value: Float) { values["totalEarningsUsd"] = value }
}
