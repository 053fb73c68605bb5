/*
 * Room entity recording one ad request. Each embedded object is flattened into columns named with
 * its prefix, so Device.os becomes device_os.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at its default of 0 lets SQLite assign the next key on insert.
 */
@Entity(tableName = "AdRequestEvent")
class AdRequestEvent(
    @Embedded(prefix = "publisher_") val publisher: Publisher,
    @Embedded(prefix = "placement_") val placement: Placement,
    @Embedded(prefix = "device_") val device: Device,
    @Embedded(prefix = "privacy_") val privacy: Privacy,
    @Embedded(prefix = "sdk_") val sdk: Sdk,
    @Embedded(prefix = "session_") val session: Session,
    @Embedded(prefix = "user_") val user: User,
    @ColumnInfo(name = "country") val country: String,
    @Embedded(prefix = "app_") val app: App,
    @ColumnInfo(name = "createdUtc") val createdUtc: Long,
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
)
