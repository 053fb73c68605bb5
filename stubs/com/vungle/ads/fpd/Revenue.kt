// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads.fpd

/** The user's spend and value figures that the app shares with the network. */
class Revenue {
    fun setIsUserAPurchaser(value: Boolean) {}
    fun setIsUserASubscriber(value: Boolean) {}
    fun setLast7DaysUserPltvUsd(value: Float) {}
    fun setLast30DaysUserPltvUsd(value: Float) {}
    fun setLast7DaysTotalSpendUsd(value: Float) {}
    fun setLast30DaysTotalSpendUsd(value: Float) {}
    fun setTotalEarningsUsd(value: Float) {}
}
