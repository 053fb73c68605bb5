/*
 * Keeps a running count of updates in this instance and turns the current session duration into a
 * per-update refresh interval, so the interval shrinks as the count grows.
 */
package mobi.renreria.sdk.internal.core.ad.baseinterstitial

import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.service.AppSessionDurationService

/**
 * 刷新间隔 = 会话时长 / 更新次数（次数为0时取0）
 * 并对单次时间做保护[minUpdateRateMillis, maxUpdateRateMillis]
 */
internal class BidUpdateRate(
    private val minUpdateRateMillis: Long,
    private val maxUpdateRateMillis: Long,
    private val appSessionDurationService: AppSessionDurationService = AppServiceLocator.appSessionDurationService,
) {

    private var updateCount = 0

    fun incrementUpdateCount() {
        updateCount++
    }

    suspend fun calculateUpdateMillis(): Long {
        val duration = (appSessionDurationService.getDurationSeconds() * 1000).toLong()
        // With no updates the raw value is 0; for example, 120 s over 4 updates gives 30000 ms.
        var millis = if (updateCount == 0) 0L else duration / updateCount
        if (minUpdateRateMillis > millis || maxUpdateRateMillis < millis) {
            // Only the violated bound is used: 500 ms with a 1000 ms minimum becomes 1000.
            millis = if (millis < minUpdateRateMillis) minUpdateRateMillis else maxUpdateRateMillis
        }
        return millis
    }
}
