/*
 * Holds the user columns that are embedded into event rows. With the "user_" prefix, ifa is stored
 * as user_ifa, for example.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.ColumnInfo

class User(
    @ColumnInfo(name = "registeredUtcMillis") val registeredUtcMillis: UTCMilliseconds,
    @ColumnInfo(name = "mainUserId") val mainUserId: String,
    @ColumnInfo(name = "ifa") val ifa: String,
    @ColumnInfo(name = "publisherUserId") val publisherUserId: String,
    @ColumnInfo(name = "renreriaUserId") val renreriaUserId: String
)
