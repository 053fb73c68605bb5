/*
 * Keeps one user's purchase, subscription, revenue and session figures in a mutable record that
 * kotlinx.serialization can encode and decode.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

/**
 * Properties with default values may be missing from decoded input and then take those defaults.
 */
@Serializable
data class UserData(
    var lastPurchaseTimeStamp: Long,
    var isUserPayer: Boolean,
    var isUserSubscriber: Boolean,
    var lifetimeIapRevenueSum: Double,
    var dayLevelIapSum: MutableMap<Long, Double>,
    var isNoAdsPackageBuyer: Boolean = false,
    var puzzleNumber: Int = 0,
    var currentDaySessionCount: Int = 0,
    var gameInstallTimeStamp : Long = -1L

)
