/*
 * Room database holding the event tables plus AdCap and UrlGetRequest rows, with one shared
 * instance. Room generates the DAO implementations behind the abstract accessors, which callers
 * reach through instance. A file stored at an older schema version is upgraded on open by running
 * the migrations in order, each moving it one version forward.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import mobi.renreria.sdk.internal.common.AppServiceLocator

/**
 * Raise version with every column change and add a matching Migration to the builder; Room fails
 * on open when it finds no path from the stored version.
 */
@Database(
    entities = [
        AdRequestEvent::class,
        AdResponseEvent::class,
        NetworkRequestEvent::class,
        NetworkTimeoutEvent::class,
        NetworkResponseEvent::class,
        ImpressionEvent::class,
        VideoCompletionEvent::class,
        ClickEvent::class,
        SessionEvent::class,
        SessionStartEvent::class,
        AdCap::class,
        UrlGetRequest::class,
    ],
    version = 4
)
internal abstract class RenreriaDb : RoomDatabase() {
    abstract fun adRequestEventDao(): AdRequestEventDao
    abstract fun adResponseEventDao(): AdResponseEventDao
    abstract fun networkRequestEventDao(): NetworkRequestEventDao
    abstract fun networkResponseEventDao(): NetworkResponseEventDao
    abstract fun networkTimeoutEventDao(): NetworkTimeoutEventDao
    abstract fun impressionEventDao(): ImpressionEventDao
    abstract fun videoCompletionEventDao(): VideoCompletionEventDao
    abstract fun clickEventDao(): ClickEventDao
    abstract fun sessionDao(): SessionEventDao
    abstract fun sessionStartDao(): SessionStartEventDao
    abstract fun adCapDao(): AdCapDao
    abstract fun urlGetRequestDao(): UrlGetRequestDao

    companion object {
        val MIGRATION_1_2 = object : Migration(1, 2) {
            // Lower-case names match the entity tables because SQLite compares table names
            // case-insensitively; AdCap and UrlGetRequest get no new columns.
            val tableNames = arrayOf(
                "adrequestevent",
                "adresponseevent",
                "networkrequestevent",
                "networkresponseevent",
                "impressionevent",
                "videocompletionevent",
                "clickevent",
                "sessionevent",
                "sessionstartevent"
            )

            override fun migrate(database: SupportSQLiteDatabase) {
                // The first two added columns are nullable, so existing rows just hold NULL.
                tableNames.forEach { tableName ->
                    database.execSQL("ALTER TABLE $tableName ADD COLUMN sdk_abGroupName TEXT");
                    database.execSQL("ALTER TABLE $tableName ADD COLUMN publisher_abTestPerPlacement TEXT");
                    // Session tables have no placement columns
                    if (tableName != "sessionevent" && tableName != "sessionstartevent") {
                        // SQLite rejects adding a NOT NULL column without a default, so the
                        // default fills placement_placementType in existing rows.
                        database.execSQL("ALTER TABLE $tableName ADD COLUMN placement_placementType TEXT DEFAULT UNKNOWN NOT NULL");
                    }
                }
            }
        }

        /**
         * Adds app_appVersion to the nine event tables and impressionLatencyMillis to
         * impressionevent, both NOT NULL with defaults for existing rows.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                addAppVersionColumn(database)
                addImpressionLatencyToImpressionEventTable(database)
            }

            private fun addAppVersionColumn(database: SupportSQLiteDatabase) {
                val tableNames = arrayOf(
                    "adrequestevent",
                    "adresponseevent",
                    "networkrequestevent",
                    "networkresponseevent",
                    "impressionevent",
                    "videocompletionevent",
                    "clickevent",
                    "sessionevent",
                    "sessionstartevent"
                )
                tableNames.forEach { tableName ->
                    database.execSQL("ALTER TABLE $tableName ADD COLUMN app_appVersion TEXT DEFAULT '' NOT NULL");
                }
            }

            private fun addImpressionLatencyToImpressionEventTable(database: SupportSQLiteDatabase) {
                // Impressions stored before this upgrade read back with a latency of 0.
                database.execSQL("ALTER TABLE impressionevent ADD COLUMN impressionLatencyMillis INTEGER DEFAULT 0 NOT NULL");
            }
        }

        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                createNetworkTimeoutTable(database)
            }

            private fun createNetworkTimeoutTable(database: SupportSQLiteDatabase) {
                // Columns, types and nullability must match what Room derives from the
                // NetworkTimeoutEvent entity, because Room validates the migrated schema and
                // throws on any difference; IF NOT EXISTS lets a rerun pass.
                database.execSQL("CREATE TABLE IF NOT EXISTS `NetworkTimeoutEvent` (`priceMicroDollars` INTEGER NOT NULL, `country` TEXT NOT NULL, `networkTimeoutMillis` INTEGER NOT NULL, `createdUtc` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `publisher_id` TEXT NOT NULL, `publisher_abTestPerPlacement` TEXT, `placement_id` INTEGER NOT NULL, `placement_adUnitId` TEXT, `placement_placementType` TEXT NOT NULL, `placement_network_serializedName` TEXT, `placement_network_isBidNetwork` INTEGER, `placement_network_version` TEXT, `device_os` TEXT NOT NULL, `device_osVersion` TEXT NOT NULL, `device_model` TEXT NOT NULL, `device_vendor` TEXT NOT NULL, `privacy_lat` INTEGER NOT NULL, `privacy_gdpr` INTEGER NOT NULL, `privacy_ccpa` INTEGER NOT NULL, `privacy_coppa` INTEGER NOT NULL, `sdk_version` TEXT NOT NULL, `sdk_abId` TEXT NOT NULL, `sdk_abGroupName` TEXT, `session_id` TEXT NOT NULL, `session_startedUtcMillis` INTEGER NOT NULL, `user_registeredUtcMillis` INTEGER NOT NULL, `user_mainUserId` TEXT NOT NULL, `user_ifa` TEXT NOT NULL, `user_publisherUserId` TEXT NOT NULL, `user_renreriaUserId` TEXT NOT NULL, `app_appVersion` TEXT NOT NULL)")
            }
        }

        /**
         * Built when the companion object initialises, reading AppServiceLocator.appContext at
         * that moment; a version 2 file named renreria-db, for example, runs MIGRATION_2_3 and
         * then MIGRATION_3_4 before use.
         */
        val instance: RenreriaDb =
            Room.databaseBuilder(AppServiceLocator.appContext, RenreriaDb::class.java, "renreria-db")
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                .build()
    }
}
