/*
 * Stores one Room row per session with running impression and CPM totals, next to several groups
 * of session context. Each embedded group gets a column prefix, so fields with the same name in
 * different groups map to different columns. SessionEventDao creates, updates, closes and reads
 * these rows.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is a String supplied by the caller, not generated. SessionEventDao keeps one row per id
 * and ignores repeated inserts.
 */
@Entity
class SessionEvent(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "sessionDurationSeconds") val sessionDurationSeconds: Long,
    @ColumnInfo(name = "totalImpressions") val totalImpressions: Int,
    @ColumnInfo(name = "totalCpmMicroDollars") val totalCpmMicroDollars: Long,

    @Embedded(prefix = "publisher_") val publisher: Publisher,
    @Embedded(prefix = "device_") val device: Device,
    @Embedded(prefix = "privacy_") val privacy: Privacy,
    @Embedded(prefix = "sdk_") val sdk: Sdk,
    @Embedded(prefix = "session_") val session: Session,
    @Embedded(prefix = "user_") val user: User,
    @ColumnInfo(name = "country") val country: String,
    @Embedded(prefix = "app_") val app: App,
    @ColumnInfo(name = "createdUtc") val createdUtc: UTCMilliseconds,

    @ColumnInfo(name = "isClosed") val isClosed: Boolean = false
)
