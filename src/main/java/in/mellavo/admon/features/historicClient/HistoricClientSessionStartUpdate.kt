/*
 * Refreshes stored user data at session start. It saves the purchase profile and records the
 * wallet balance against today's local midnight. On a first session, it also records the balance
 * against the last active day if that day falls within 28 days. It then sometimes sends historic
 * tracking.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil
import kotlin.random.Random

internal suspend fun HistoricClient.sessionStartUserDataUpdate(lastPurchaseTime: Long, isPayer: Boolean, totalIapAmt: Double, isSubscription: Boolean, isNoAdsPackageBuyer: Boolean, puzzleNum: Int, isFirstSession: Boolean, walletBalance: Int){
    try {
        // -1 marks "no purchase" and is kept when lastPurchaseTime is zero or negative.
        var lastPurchaseTimeMs: Long = -1

        if(lastPurchaseTime > 0) {
            val localPurchaseTimeMs =  MediationUtil.convertToMilliSeconds(MediationUtil.convertUtcToLocalSeconds(lastPurchaseTime))
            lastPurchaseTimeMs = localPurchaseTimeMs
        }

        historicClientModel!!.setUserData(isPayer, totalIapAmt, lastPurchaseTimeMs, isSubscription, isNoAdsPackageBuyer, puzzleNum)

        if(isFirstSession) {
            val lastDAUTime = historicClientModel!!.getLastDauMidNightTimeStamp()
            // 0 means no active day has been recorded, so no back-fill is done.
            if(lastDAUTime != 0L) {
                val fourWeeksMinusOneDayTS = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(28)
                if(lastDAUTime >= fourWeeksMinusOneDayTS) {
                    historicClientModel!!.upsertUserWalletBalance(walletBalance.toLong(),lastDAUTime)
                }
            }
        }
        // This runs on every session. If lastDAUTime is today's midnight, both upserts target the
        // same timestamp.
        historicClientModel!!.upsertUserWalletBalance(walletBalance.toLong(),MediationUtil.getTodayMidNightTimeStampLocalMs())

        if(isFirstSession) {
            // nextInt(100) gives 0 to 99, and <= 10 passes for 11 values, so about 11% of first
            // sessions send tracking.
            if (Random.nextInt(100) <= 10) {
                sendHistoricClientTracking()
            }
        }
    } catch (e: Exception) {
        // Steps that completed before the exception stay stored.
        AdmonMediation.getInstance().admonConfig.logException(e)
    }
}
