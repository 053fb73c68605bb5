/*
 * Stores one video completion: its price, a placement group that session rows lack, and the same
 * context groups they carry.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id defaults to 0, so Room assigns it on insert. Later completions therefore get higher ids,
 * and VideoCompletionEventDao reads the newest first.
 */
@Entity
class VideoCompletionEvent(
    @ColumnInfo(name = "priceMicroDollars") val priceMicroDollars: MicroDollars,

    @Embedded(prefix = "publisher_") val publisher: Publisher,
    @Embedded(prefix = "placement_") val placement: Placement,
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
