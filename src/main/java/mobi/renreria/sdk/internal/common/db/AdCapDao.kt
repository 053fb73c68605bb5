/*
 * Room access to AdCap rows, one per placementId. A reset sets a window's start to null and its
 * count to 0, so the next show opens a fresh window. The @Transaction methods run their reads and
 * writes as one unit.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface AdCapDao {
    /**
     * REPLACE makes this both the insert of a new placement's row and the overwrite of an existing
     * one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(adCap: AdCap)

    /**
     * Changes only an existing row; when no row has this id, nothing is updated.
     */
    @Query("""
        UPDATE adcap 
        SET dayStartUtcMillis = NULL,
        dayAdsShown = 0
        WHERE placementId == :placementId
        """)
    suspend fun resetDayData(placementId: Int)

    @Query("""
        UPDATE adcap 
        SET hourStartUtcMillis = NULL,
        hourAdsShown = 0
        WHERE placementId == :placementId
        """)
    suspend fun resetHourData(placementId: Int)

    /**
     * The Flow emits again when the adcap table changes, and emits null while the placement has no
     * row.
     */
    @Query("SELECT * FROM adcap WHERE placementId == :placementId LIMIT 1")
    fun getAsFlow(placementId: Int): Flow<AdCap?>

    @Query("SELECT * FROM adcap WHERE placementId == :placementId LIMIT 1")
    suspend fun get(placementId: Int): AdCap?

    /** Counts one show; the first show of a window opens it at utcNowMillis. */
    @Transaction
    suspend fun incrementAdShowCountAndTrySetDayHourStartTime(placementId: Int, utcNowMillis: Long) {
        // With no row yet, counting starts from a zero row, so the first show gives both counts 1
        // and sets both starts to utcNowMillis.
        val row = get(placementId) ?: AdCap(placementId, 0, null, 0, null)
        insertOrUpdate(
            row.copy(
                dayAdsShown = row.dayAdsShown + 1,
                dayStartUtcMillis = row.dayStartUtcMillis ?: utcNowMillis,
                hourAdsShown = row.hourAdsShown + 1,
                hourStartUtcMillis = row.hourStartUtcMillis ?: utcNowMillis,
            )
        )
    }

    @Transaction
    suspend fun resetDayAndHourData(placementId: Int) {
        // A day reset also clears the hour window.
        resetDayData(placementId)
        resetHourData(placementId)
    }
}
