/*
 * Room DAO over NetworkTimeoutEvent with latest-row read, delete by id and insert.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface NetworkTimeoutEventDao {
    /**
     * Returns the row with the highest id, or null if the table has no rows.
     */
    @Query("SELECT * FROM networktimeoutevent ORDER BY id DESC LIMIT 1")
    suspend fun getLatest(): NetworkTimeoutEvent?

    @Query("DELETE FROM networktimeoutevent WHERE id == :id")
    suspend fun delete(id: Int)

    @Insert
    suspend fun insert(networkTimeoutEvent: NetworkTimeoutEvent)
}
