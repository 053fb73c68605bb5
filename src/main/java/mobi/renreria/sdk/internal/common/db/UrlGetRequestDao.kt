/*
 * Handles a queue of URLs that is read newest-first. @Delete matches rows by primary key, so the
 * row passed in must carry its stored id.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface UrlGetRequestDao {

    @Insert
    suspend fun insert(url: UrlGetRequest)

    @Delete
    suspend fun delete(urlGetRequest: UrlGetRequest)

    /**
     * Returns null once the queue is empty.
     */
    @Query("SELECT * FROM urlgetrequest ORDER BY id DESC LIMIT 1")
    suspend fun getLatest(): UrlGetRequest?
}
