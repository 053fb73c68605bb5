/*
 * Lets callers insert completion events, read the newest by id and delete it by that id.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface VideoCompletionEventDao {

    @Insert
    suspend fun insert(videoCompletionEvent: VideoCompletionEvent)

    /**
     * Returns null when no completion is stored.
     */
    @Query("SELECT * FROM videocompletionevent ORDER BY id DESC LIMIT 1")
    suspend fun getLatest(): VideoCompletionEvent?

    @Query("DELETE FROM videocompletionevent WHERE id == :id")
    suspend fun delete(id: Int)
}
