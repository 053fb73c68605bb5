/*
 * Room DAO over ImpressionEvent that reads the newest row, deletes a row by id and inserts rows.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface ImpressionEventDao {
    @Query("SELECT * FROM impressionevent ORDER BY id DESC LIMIT 1")
    suspend fun getLatest(): ImpressionEvent?

    @Query("DELETE FROM impressionevent WHERE id == :id")
    suspend fun delete(id: Int)

    @Insert
    suspend fun insert(impressionEvent: ImpressionEvent)
}
