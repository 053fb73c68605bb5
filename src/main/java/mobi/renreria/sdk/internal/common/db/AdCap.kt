package mobi.renreria.sdk.internal.common.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Shows counted in the current day and hour window of one placement (a window opens at its first show). */
@Entity
data class AdCap(
    @PrimaryKey val placementId: Int,
    val dayAdsShown: Int,
    val dayStartUtcMillis: Long?,
    val hourAdsShown: Int,
    val hourStartUtcMillis: Long?,
)
