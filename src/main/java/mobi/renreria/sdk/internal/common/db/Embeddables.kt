package mobi.renreria.sdk.internal.common.db

import androidx.room.ColumnInfo

typealias MicroDollars = Long
typealias UTCMilliseconds = Long

/** Privacy state when the event happened. */
class Privacy(
    @ColumnInfo(name = "lat") val lat: Boolean,
    @ColumnInfo(name = "gdpr") val gdpr: Boolean,
    @ColumnInfo(name = "ccpa") val ccpa: Boolean,
    @ColumnInfo(name = "coppa") val coppa: Boolean,
)

/** SDK version and A/B test of the event. */
class Sdk(
    @ColumnInfo(name = "version") val version: String,
    @ColumnInfo(name = "abId") val abId: String,
    @ColumnInfo(name = "abGroupName") val abGroupName: String?,
)

class App(
    @ColumnInfo(name = "appVersion") val appVersion: String,
)
