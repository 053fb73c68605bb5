/*
 * Stores a session-start record with the same embedded context groups as a session row, but
 * without totals or a closed flag.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Because of the default id of 0, Room assigns the next id on insert, so newer rows get higher
 * ids.
 */
@Entity
class SessionStartEvent(
    @Embedded(prefix = "publisher_") val publisher: Publisher,
    @Embedded(prefix = "device_") val device: Device,
    @Embedded(prefix = "privacy_") val privacy: Privacy,
    @Embedded(prefix = "sdk_") val sdk: Sdk,
    @Embedded(prefix = "session_") val session: Session,
    @Embedded(prefix = "user_") val user: User,
    @ColumnInfo(name = "country") val country: String,
    @Embedded(prefix = "app_") val app: App,
    @ColumnInfo(name = "createdUtc") val createdUtc: UTCMilliseconds,
    @PrimaryKey(autoGenerate = true) val id: Int = 0
)
