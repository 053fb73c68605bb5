/*
 * Handles the life of a session row by id. The row is inserted once, incremented for each
 * impression, closed once, and read back after closing. An insert must come first, because the
 * UPDATE queries change nothing when no row matches.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SessionEventDao {

    /**
     * Adds exactly one impression, plus the given CPM, to the row's totals. SQLite matches column
     * names case-insensitively, so both spellings refer to the same column.
     */
    @Query(
        "\n        UPDATE sessionevent \n        SET \n        totalImpressions = totalImpressions + 1, " +
                "\n        totalCpmMicrodollars = totalCpmMicroDollars + :cpmMicroDollars\n        " +
                "WHERE id == :sessionId\n        "
    )
    suspend fun incrementSessionImpressions(
        sessionId: String,
        cpmMicroDollars: Long
    )

    /**
     * The isClosed == 0 guard makes closing happen only once. A second call keeps the first
     * duration.
     */
    @Query(
        "UPDATE sessionevent SET isClosed = 1, sessionDurationSeconds = :durationSeconds " +
                "WHERE id == :sessionId AND isClosed == 0"
    )
    suspend fun closeSessionIfOpen(sessionId: String, durationSeconds: Long)

    /**
     * IGNORE keeps an existing row and its totals when the same id is inserted again.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun createSessionIfNotExist(sessionEvent: SessionEvent)

    @Query("DELETE FROM sessionevent WHERE id == :sessionId")
    suspend fun deleteSession(sessionId: String)

    /**
     * Ordering is by String id, so it is lexicographic: "9" sorts after "10".
     */
    @Query("SELECT * FROM sessionevent WHERE isClosed == 1 ORDER BY id DESC LIMIT 1")
    suspend fun getLatestClosedSession(): SessionEvent?
}
