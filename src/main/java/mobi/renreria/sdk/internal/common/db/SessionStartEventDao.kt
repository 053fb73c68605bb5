/*
 * Lets callers insert start events, then read the newest by id and delete it by that id.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface SessionStartEventDao {

    @Insert
    suspend fun insert(sessionStartEvent: SessionStartEvent)

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM sessionstartevent ORDER BY id DESC LIMIT 1")
    suspend fun getLatest(): SessionStartEvent?

    @Query("DELETE FROM sessionstartevent WHERE id == :id")
    suspend fun delete(id: Int)
}
