/*
 * Defines the SQLite schema for twelve tables through Room and hands out one data-access object
 * for each table. The delegate built in createOpenHelper drives the schema from RoomOpenHelper: it
 * creates every table on a new file and drops them all on destructive migration. It checks the
 * file against the expected column lists in onValidateSchema, and on each open it stores the
 * connection and starts invalidation tracking. Ten tables hold event rows that repeat the same
 * flattened publisher, device, privacy, sdk, session, user and app columns, and eight of them add
 * placement columns. AdCap keeps counters keyed by placementId, UrlGetRequest keeps url strings,
 * and clearAllTables empties every table in one transaction.
 */
package mobi.renreria.sdk.internal.common.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RenreriaDb_Impl extends RenreriaDb {
  // Each DAO field stays null until its getter first runs, then holds the single instance for this
  // database object. The field is volatile so that the unlocked first check in the getter sees an
  // instance that another thread assigned inside the synchronized block.
  private volatile AdRequestEventDao _adRequestEventDao;

  private volatile AdResponseEventDao _adResponseEventDao;

  private volatile NetworkRequestEventDao _networkRequestEventDao;

  private volatile NetworkTimeoutEventDao _networkTimeoutEventDao;

  private volatile NetworkResponseEventDao _networkResponseEventDao;

  private volatile ImpressionEventDao _impressionEventDao;

  private volatile VideoCompletionEventDao _videoCompletionEventDao;

  private volatile ClickEventDao _clickEventDao;

  // Filled by sessionDao(), a getter whose name differs from the SessionEventDao type it returns,
  // so search by type rather than by method name when tracing callers.
  private volatile SessionEventDao _sessionEventDao;

  // Filled by sessionStartDao(); as with the field above, the getter name does not repeat the type
  // name.
  private volatile SessionStartEventDao _sessionStartEventDao;

  // Holds the DAO for AdCap, the table whose rows are keyed by the caller-supplied placementId.
  private volatile AdCapDao _adCapDao;

  // Holds the DAO for UrlGetRequest, the two-column table of url strings with auto-assigned ids.
  private volatile UrlGetRequestDao _urlGetRequestDao;

  // Builds the helper that Room uses for every connection to this database. The callback wraps the
  // delegate below together with the expected identity strings. The helper itself comes from the
  // factory in the configuration, so whoever built the configuration picks the SQLite binding. No
  // table is created here: the delegate steps run only once the helper actually opens the file.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 passed to the delegate is the schema version. When an existing file has a lower
    // version, RoomOpenHelper runs the configured migrations and then checks the result with
    // onValidateSchema. The two strings after the delegate are identities that RoomOpenHelper
    // compares with the value stored in room_master_table. Editing any table therefore needs
    // matching edits in createAllTables, dropAllTables, onValidateSchema,
    // createInvalidationTracker and those strings.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      // Runs for a file that has no schema yet, and again after dropAllTables during a destructive
      // migration. Every statement uses IF NOT EXISTS, so a table that already exists is left as
      // it is instead of causing an error.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This is the shared layout of the per-placement event tables: an auto-assigned integer
        // id, country, createdUtc, then the flattened publisher, placement, device, privacy, sdk,
        // session, user and app fields, 30 columns in all. Only publisher_abTestPerPlacement,
        // placement_adUnitId, sdk_abGroupName and the three placement_network_ columns accept
        // NULL. Every other column rejects an insert without a value. AUTOINCREMENT makes SQLite
        // record the highest id in sqlite_sequence, so an id is never handed out twice, even after
        // its row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdRequestEvent` (`country` TEXT NOT NULL, `createdUtc` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `publisher_id` TEXT NOT NULL, `publisher_abTestPerPlacement` TEXT, `placement_id` INTEGER NOT NULL, `placement_adUnitId` TEXT, `placement_placementType` TEXT NOT NULL, `placement_network_serializedName` TEXT, `placement_network_isBidNetwork` INTEGER, `placement_network_version` TEXT, `device_os` TEXT NOT NULL, `device_osVersion` TEXT NOT NULL, `device_model` TEXT NOT NULL, `device_vendor` TEXT NOT NULL, `privacy_lat` INTEGER NOT NULL, `privacy_gdpr` INTEGER NOT NULL, `privacy_ccpa` INTEGER NOT NULL, `privacy_coppa` INTEGER NOT NULL, `sdk_version` TEXT NOT NULL, `sdk_abId` TEXT NOT NULL, `sdk_abGroupName` TEXT, `session_id` TEXT NOT NULL, `session_startedUtcMillis` INTEGER NOT NULL, `user_registeredUtcMillis` INTEGER NOT NULL, `user_mainUserId` TEXT NOT NULL, `user_ifa` TEXT NOT NULL, `user_publisherUserId` TEXT NOT NULL, `user_renreriaUserId` TEXT NOT NULL, `app_appVersion` TEXT NOT NULL)");
        // Same layout as AdRequestEvent plus a required latencyMillis, 31 columns. The column
        // order may differ from the validation map, since TableInfo compares columns by name. The
        // set of names, types, nullability and key positions must still match the AdResponseEvent
        // map in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdResponseEvent` (`latencyMillis` INTEGER NOT NULL, `country` TEXT NOT NULL, `createdUtc` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `publisher_id` TEXT NOT NULL, `publisher_abTestPerPlacement` TEXT, `placement_id` INTEGER NOT NULL, `placement_adUnitId` TEXT, `placement_placementType` TEXT NOT NULL, `placement_network_serializedName` TEXT, `placement_network_isBidNetwork` INTEGER, `placement_network_version` TEXT, `device_os` TEXT NOT NULL, `device_osVersion` TEXT NOT NULL, `device_model` TEXT NOT NULL, `device_vendor` TEXT NOT NULL, `privacy_lat` INTEGER NOT NULL, `privacy_gdpr` INTEGER NOT NULL, `privacy_ccpa` INTEGER NOT NULL, `privacy_coppa` INTEGER NOT NULL, `sdk_version` TEXT NOT NULL, `sdk_abId` TEXT NOT NULL, `sdk_abGroupName` TEXT, `session_id` TEXT NOT NULL, `session_startedUtcMillis` INTEGER NOT NULL, `user_registeredUtcMillis` INTEGER NOT NULL, `user_mainUserId` TEXT NOT NULL, `user_ifa` TEXT NOT NULL, `user_publisherUserId` TEXT NOT NULL, `user_renreriaUserId` TEXT NOT NULL, `app_appVersion` TEXT NOT NULL)");
        // Identical column set to AdRequestEvent, 30 columns with no event-specific field.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NetworkRequestEvent` (`country` TEXT NOT NULL, `createdUtc` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `publisher_id` TEXT NOT NULL, `publisher_abTestPerPlacement` TEXT, `placement_id` INTEGER NOT NULL, `placement_adUnitId` TEXT, `placement_placementType` TEXT NOT NULL, `placement_network_serializedName` TEXT, `placement_network_isBidNetwork` INTEGER, `placement_network_version` TEXT, `device_os` TEXT NOT NULL, `device_osVersion` TEXT NOT NULL, `device_model` TEXT NOT NULL, `device_vendor` TEXT NOT NULL, `privacy_lat` INTEGER NOT NULL, `privacy_gdpr` INTEGER NOT NULL, `privacy_ccpa` INTEGER NOT NULL, `privacy_coppa` INTEGER NOT NULL, `sdk_version` TEXT NOT NULL, `sdk_abId` TEXT NOT NULL, `sdk_abGroupName` TEXT, `session_id` TEXT NOT NULL, `session_startedUtcMillis` INTEGER NOT NULL, `user_registeredUtcMillis` INTEGER NOT NULL, `user_mainUserId` TEXT NOT NULL, `user_ifa` TEXT NOT NULL, `user_publisherUserId` TEXT NOT NULL, `user_renreriaUserId` TEXT NOT NULL, `app_appVersion` TEXT NOT NULL)");
        // Adds priceMicroDollars and networkTimeoutMillis to the shared layout, both required
        // integers, giving 32 columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NetworkTimeoutEvent` (`priceMicroDollars` INTEGER NOT NULL, `country` TEXT NOT NULL, `networkTimeoutMillis` INTEGER NOT NULL, `createdUtc` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `publisher_id` TEXT NOT NULL, `publisher_abTestPerPlacement` TEXT, `placement_id` INTEGER NOT NULL, `placement_adUnitId` TEXT, `placement_placementType` TEXT NOT NULL, `placement_network_serializedName` TEXT, `placement_network_isBidNetwork` INTEGER, `placement_network_version` TEXT, `device_os` TEXT NOT NULL, `device_osVersion` TEXT NOT NULL, `device_model` TEXT NOT NULL, `device_vendor` TEXT NOT NULL, `privacy_lat` INTEGER NOT NULL, `privacy_gdpr` INTEGER NOT NULL, `privacy_ccpa` INTEGER NOT NULL, `privacy_coppa` INTEGER NOT NULL, `sdk_version` TEXT NOT NULL, `sdk_abId` TEXT NOT NULL, `sdk_abGroupName` TEXT, `session_id` TEXT NOT NULL, `session_startedUtcMillis` INTEGER NOT NULL, `user_registeredUtcMillis` INTEGER NOT NULL, `user_mainUserId` TEXT NOT NULL, `user_ifa` TEXT NOT NULL, `user_publisherUserId` TEXT NOT NULL, `user_renreriaUserId` TEXT NOT NULL, `app_appVersion` TEXT NOT NULL)");
        // Adds latencyMillis and priceMicroDollars, both NOT NULL with no default, giving 32
        // columns; an insert that leaves either out fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NetworkResponseEvent` (`latencyMillis` INTEGER NOT NULL, `priceMicroDollars` INTEGER NOT NULL, `country` TEXT NOT NULL, `createdUtc` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `publisher_id` TEXT NOT NULL, `publisher_abTestPerPlacement` TEXT, `placement_id` INTEGER NOT NULL, `placement_adUnitId` TEXT, `placement_placementType` TEXT NOT NULL, `placement_network_serializedName` TEXT, `placement_network_isBidNetwork` INTEGER, `placement_network_version` TEXT, `device_os` TEXT NOT NULL, `device_osVersion` TEXT NOT NULL, `device_model` TEXT NOT NULL, `device_vendor` TEXT NOT NULL, `privacy_lat` INTEGER NOT NULL, `privacy_gdpr` INTEGER NOT NULL, `privacy_ccpa` INTEGER NOT NULL, `privacy_coppa` INTEGER NOT NULL, `sdk_version` TEXT NOT NULL, `sdk_abId` TEXT NOT NULL, `sdk_abGroupName` TEXT, `session_id` TEXT NOT NULL, `session_startedUtcMillis` INTEGER NOT NULL, `user_registeredUtcMillis` INTEGER NOT NULL, `user_mainUserId` TEXT NOT NULL, `user_ifa` TEXT NOT NULL, `user_publisherUserId` TEXT NOT NULL, `user_renreriaUserId` TEXT NOT NULL, `app_appVersion` TEXT NOT NULL)");
        // Adds priceMicroDollars and impressionLatencyMillis to the shared layout for 32 columns;
        // both are required, like the other event-specific integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ImpressionEvent` (`priceMicroDollars` INTEGER NOT NULL, `country` TEXT NOT NULL, `impressionLatencyMillis` INTEGER NOT NULL, `createdUtc` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `publisher_id` TEXT NOT NULL, `publisher_abTestPerPlacement` TEXT, `placement_id` INTEGER NOT NULL, `placement_adUnitId` TEXT, `placement_placementType` TEXT NOT NULL, `placement_network_serializedName` TEXT, `placement_network_isBidNetwork` INTEGER, `placement_network_version` TEXT, `device_os` TEXT NOT NULL, `device_osVersion` TEXT NOT NULL, `device_model` TEXT NOT NULL, `device_vendor` TEXT NOT NULL, `privacy_lat` INTEGER NOT NULL, `privacy_gdpr` INTEGER NOT NULL, `privacy_ccpa` INTEGER NOT NULL, `privacy_coppa` INTEGER NOT NULL, `sdk_version` TEXT NOT NULL, `sdk_abId` TEXT NOT NULL, `sdk_abGroupName` TEXT, `session_id` TEXT NOT NULL, `session_startedUtcMillis` INTEGER NOT NULL, `user_registeredUtcMillis` INTEGER NOT NULL, `user_mainUserId` TEXT NOT NULL, `user_ifa` TEXT NOT NULL, `user_publisherUserId` TEXT NOT NULL, `user_renreriaUserId` TEXT NOT NULL, `app_appVersion` TEXT NOT NULL)");
        // Adds only priceMicroDollars to the shared layout, giving 31 columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoCompletionEvent` (`priceMicroDollars` INTEGER NOT NULL, `country` TEXT NOT NULL, `createdUtc` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `publisher_id` TEXT NOT NULL, `publisher_abTestPerPlacement` TEXT, `placement_id` INTEGER NOT NULL, `placement_adUnitId` TEXT, `placement_placementType` TEXT NOT NULL, `placement_network_serializedName` TEXT, `placement_network_isBidNetwork` INTEGER, `placement_network_version` TEXT, `device_os` TEXT NOT NULL, `device_osVersion` TEXT NOT NULL, `device_model` TEXT NOT NULL, `device_vendor` TEXT NOT NULL, `privacy_lat` INTEGER NOT NULL, `privacy_gdpr` INTEGER NOT NULL, `privacy_ccpa` INTEGER NOT NULL, `privacy_coppa` INTEGER NOT NULL, `sdk_version` TEXT NOT NULL, `sdk_abId` TEXT NOT NULL, `sdk_abGroupName` TEXT, `session_id` TEXT NOT NULL, `session_startedUtcMillis` INTEGER NOT NULL, `user_registeredUtcMillis` INTEGER NOT NULL, `user_mainUserId` TEXT NOT NULL, `user_ifa` TEXT NOT NULL, `user_publisherUserId` TEXT NOT NULL, `user_renreriaUserId` TEXT NOT NULL, `app_appVersion` TEXT NOT NULL)");
        // Same 30 columns as AdRequestEvent and NetworkRequestEvent, with no event-specific field.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClickEvent` (`country` TEXT NOT NULL, `createdUtc` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `publisher_id` TEXT NOT NULL, `publisher_abTestPerPlacement` TEXT, `placement_id` INTEGER NOT NULL, `placement_adUnitId` TEXT, `placement_placementType` TEXT NOT NULL, `placement_network_serializedName` TEXT, `placement_network_isBidNetwork` INTEGER, `placement_network_version` TEXT, `device_os` TEXT NOT NULL, `device_osVersion` TEXT NOT NULL, `device_model` TEXT NOT NULL, `device_vendor` TEXT NOT NULL, `privacy_lat` INTEGER NOT NULL, `privacy_gdpr` INTEGER NOT NULL, `privacy_ccpa` INTEGER NOT NULL, `privacy_coppa` INTEGER NOT NULL, `sdk_version` TEXT NOT NULL, `sdk_abId` TEXT NOT NULL, `sdk_abGroupName` TEXT, `session_id` TEXT NOT NULL, `session_startedUtcMillis` INTEGER NOT NULL, `user_registeredUtcMillis` INTEGER NOT NULL, `user_mainUserId` TEXT NOT NULL, `user_ifa` TEXT NOT NULL, `user_publisherUserId` TEXT NOT NULL, `user_renreriaUserId` TEXT NOT NULL, `app_appVersion` TEXT NOT NULL)");
        // Unlike the other event tables, the key is a caller-supplied TEXT id declared by a
        // table-level PRIMARY KEY, with no AUTOINCREMENT. Inserting a row whose id is already
        // present is therefore a constraint conflict, resolved by whatever strategy the DAO's
        // insert uses. There are no placement columns. It adds sessionDurationSeconds,
        // totalImpressions, totalCpmMicroDollars and isClosed, all required integers, for 28
        // columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SessionEvent` (`id` TEXT NOT NULL, `sessionDurationSeconds` INTEGER NOT NULL, `totalImpressions` INTEGER NOT NULL, `totalCpmMicroDollars` INTEGER NOT NULL, `country` TEXT NOT NULL, `createdUtc` INTEGER NOT NULL, `isClosed` INTEGER NOT NULL, `publisher_id` TEXT NOT NULL, `publisher_abTestPerPlacement` TEXT, `device_os` TEXT NOT NULL, `device_osVersion` TEXT NOT NULL, `device_model` TEXT NOT NULL, `device_vendor` TEXT NOT NULL, `privacy_lat` INTEGER NOT NULL, `privacy_gdpr` INTEGER NOT NULL, `privacy_ccpa` INTEGER NOT NULL, `privacy_coppa` INTEGER NOT NULL, `sdk_version` TEXT NOT NULL, `sdk_abId` TEXT NOT NULL, `sdk_abGroupName` TEXT, `session_id` TEXT NOT NULL, `session_startedUtcMillis` INTEGER NOT NULL, `user_registeredUtcMillis` INTEGER NOT NULL, `user_mainUserId` TEXT NOT NULL, `user_ifa` TEXT NOT NULL, `user_publisherUserId` TEXT NOT NULL, `user_renreriaUserId` TEXT NOT NULL, `app_appVersion` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Session-level layout with no placement columns: an auto-assigned integer id, country,
        // createdUtc and the shared publisher, device, privacy, sdk, session, user and app fields,
        // 24 columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SessionStartEvent` (`country` TEXT NOT NULL, `createdUtc` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `publisher_id` TEXT NOT NULL, `publisher_abTestPerPlacement` TEXT, `device_os` TEXT NOT NULL, `device_osVersion` TEXT NOT NULL, `device_model` TEXT NOT NULL, `device_vendor` TEXT NOT NULL, `privacy_lat` INTEGER NOT NULL, `privacy_gdpr` INTEGER NOT NULL, `privacy_ccpa` INTEGER NOT NULL, `privacy_coppa` INTEGER NOT NULL, `sdk_version` TEXT NOT NULL, `sdk_abId` TEXT NOT NULL, `sdk_abGroupName` TEXT, `session_id` TEXT NOT NULL, `session_startedUtcMillis` INTEGER NOT NULL, `user_registeredUtcMillis` INTEGER NOT NULL, `user_mainUserId` TEXT NOT NULL, `user_ifa` TEXT NOT NULL, `user_publisherUserId` TEXT NOT NULL, `user_renreriaUserId` TEXT NOT NULL, `app_appVersion` TEXT NOT NULL)");
        // One row per placementId: that integer is the whole primary key and has no AUTOINCREMENT,
        // so callers supply it. Both counters default to 0 and both start times default to NULL. A
        // raw insert that names only placementId therefore reads back as zero ads shown and no
        // recorded start time. These DEFAULT clauses must stay in step with the default text given
        // for the same columns in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdCap` (`placementId` INTEGER NOT NULL, `dayAdsShown` INTEGER NOT NULL DEFAULT 0, `dayStartUtcMillis` INTEGER DEFAULT NULL, `hourAdsShown` INTEGER NOT NULL DEFAULT 0, `hourStartUtcMillis` INTEGER DEFAULT NULL, PRIMARY KEY(`placementId`))");
        // Two columns: a required url and an auto-assigned id. Because AUTOINCREMENT ids only ever
        // grow, sorting by id returns rows in the order they were inserted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UrlGetRequest` (`url` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // room_master_table holds the schema identity apart from the entity tables; dropAllTables
        // leaves it in place, and the next statement rewrites its single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites any row that already has this id, so running it again after
        // a destructive migration still leaves exactly one row. That row holds the first identity
        // string passed to RoomOpenHelper at the end of createOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5e48437488137fbb68bf0ae4332456c5')");
      }

      // Called by RoomOpenHelper when the version changed, no migration path exists and
      // destructive migration is allowed. It removes every entity table and all stored rows with
      // them, after which createAllTables rebuilds the empty schema. IF EXISTS keeps it from
      // failing on a table that was never created. A new table needs its own DROP here; otherwise
      // the old table survives the rebuild with its old layout.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `AdRequestEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `AdResponseEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `NetworkRequestEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `NetworkTimeoutEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `NetworkResponseEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `ImpressionEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoCompletionEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `ClickEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `SessionEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `SessionStartEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `AdCap`");
        _db.execSQL("DROP TABLE IF EXISTS `UrlGetRequest`");
        // The callback list may be null, so it is checked before use. Each registered callback
        // hears of the data loss after all drops have run, while the tables are still absent.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a newly created file, so registered callbacks see the
      // complete, empty schema and may seed rows.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs each time the helper opens the file, after any create or migration step has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first because RoomDatabase and its invalidation tracker reach the connection
        // through mDatabase, and the callbacks below may issue queries through this database
        // object.
        mDatabase = _db;
        // Sets up change tracking on this connection for the tables named in
        // createInvalidationTracker. It is done before any callback runs, so the tracker is ready
        // before callback code can touch the tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes Room's FTS content-sync triggers before migrations run. The shadow-table map in
      // createInvalidationTracker is empty, so this schema declares no FTS tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Empty: with no FTS tables there are no sync triggers to put back after migrating.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares, table by table and in creation order, the schema expected here with what
      // TableInfo.read finds in the file. It returns at the first mismatch with a message holding
      // both descriptions, so later tables are not reported in the same run. RoomOpenHelper calls
      // this after migrations. A false result makes it throw instead of opening the database, so a
      // migration that leaves one column with the wrong type, nullability, key position or default
      // fails here.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns keyed by name, with an initial capacity equal to the column count, 30
        // here. The map is compared as a whole. A column missing from the file, an extra column in
        // the file, or any differing argument below all count as a mismatch.
        final HashMap<String, TableInfo.Column> _columnsAdRequestEvent = new HashMap<String, TableInfo.Column>(30);
        // The TableInfo.Column arguments are name, declared type, whether NOT NULL applies,
        // position in the primary key (0 when not part of it), default text, and the source of the
        // definition. For country they read: TEXT, required, not a key column, no default.
        _columnsAdRequestEvent.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("createdUtc", new TableInfo.Column("createdUtc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Key position 1 marks id as the first and only primary-key column, matching INTEGER
        // PRIMARY KEY in the CREATE statement. AUTOINCREMENT is not part of what is compared here,
        // since the table metadata SQLite reports has no field for it.
        _columnsAdRequestEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("publisher_id", new TableInfo.Column("publisher_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The false matches the missing NOT NULL on publisher_abTestPerPlacement; changing one
        // side without the other makes every check of this table fail.
        _columnsAdRequestEvent.put("publisher_abTestPerPlacement", new TableInfo.Column("publisher_abTestPerPlacement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("placement_id", new TableInfo.Column("placement_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("placement_adUnitId", new TableInfo.Column("placement_adUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("placement_placementType", new TableInfo.Column("placement_placementType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("placement_network_serializedName", new TableInfo.Column("placement_network_serializedName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Unlike the privacy_ integers, placement_network_isBidNetwork may be NULL, so a row can
        // lack it along with the other placement_network_ columns.
        _columnsAdRequestEvent.put("placement_network_isBidNetwork", new TableInfo.Column("placement_network_isBidNetwork", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("placement_network_version", new TableInfo.Column("placement_network_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("device_os", new TableInfo.Column("device_os", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("device_osVersion", new TableInfo.Column("device_osVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("device_model", new TableInfo.Column("device_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("device_vendor", new TableInfo.Column("device_vendor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("privacy_lat", new TableInfo.Column("privacy_lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("privacy_gdpr", new TableInfo.Column("privacy_gdpr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("privacy_ccpa", new TableInfo.Column("privacy_ccpa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("privacy_coppa", new TableInfo.Column("privacy_coppa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("sdk_version", new TableInfo.Column("sdk_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("sdk_abId", new TableInfo.Column("sdk_abId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("sdk_abGroupName", new TableInfo.Column("sdk_abGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("session_startedUtcMillis", new TableInfo.Column("session_startedUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("user_registeredUtcMillis", new TableInfo.Column("user_registeredUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("user_mainUserId", new TableInfo.Column("user_mainUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("user_ifa", new TableInfo.Column("user_ifa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("user_publisherUserId", new TableInfo.Column("user_publisherUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("user_renreriaUserId", new TableInfo.Column("user_renreriaUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdRequestEvent.put("app_appVersion", new TableInfo.Column("app_appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, so both sets are empty, and any index or
        // foreign key found on this table in the file counts as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdRequestEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdRequestEvent = new HashSet<TableInfo.Index>(0);
        // Expected description of the table, built from the name and the three collections above.
        final TableInfo _infoAdRequestEvent = new TableInfo("AdRequestEvent", _columnsAdRequestEvent, _foreignKeysAdRequestEvent, _indicesAdRequestEvent);
        // TableInfo.read builds the same kind of description from the live file, using SQLite's
        // table metadata.
        final TableInfo _existingAdRequestEvent = TableInfo.read(_db, "AdRequestEvent");
        // If the table does not exist in the file, the read description has no columns, so this
        // comparison fails and the message shows an empty column list under Found.
        if (! _infoAdRequestEvent.equals(_existingAdRequestEvent)) {
          // The message names the table, then the qualified class name in parentheses, then the
          // expected and found descriptions, so the failing columns can be read off directly.
          return new RoomOpenHelper.ValidationResult(false, "AdRequestEvent(mobi.renreria.sdk.internal.common.db.AdRequestEvent).\n"
                  + " Expected:\n" + _infoAdRequestEvent + "\n"
                  + " Found:\n" + _existingAdRequestEvent);
        }
        // Same check for AdResponseEvent. Capacity 31 counts latencyMillis on top of the 30 shared
        // columns. Each later block repeats this pattern: expected map, empty key and index sets,
        // live read, early return on mismatch.
        final HashMap<String, TableInfo.Column> _columnsAdResponseEvent = new HashMap<String, TableInfo.Column>(31);
        _columnsAdResponseEvent.put("latencyMillis", new TableInfo.Column("latencyMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("createdUtc", new TableInfo.Column("createdUtc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("publisher_id", new TableInfo.Column("publisher_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("publisher_abTestPerPlacement", new TableInfo.Column("publisher_abTestPerPlacement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("placement_id", new TableInfo.Column("placement_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("placement_adUnitId", new TableInfo.Column("placement_adUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("placement_placementType", new TableInfo.Column("placement_placementType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("placement_network_serializedName", new TableInfo.Column("placement_network_serializedName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("placement_network_isBidNetwork", new TableInfo.Column("placement_network_isBidNetwork", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("placement_network_version", new TableInfo.Column("placement_network_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("device_os", new TableInfo.Column("device_os", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("device_osVersion", new TableInfo.Column("device_osVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("device_model", new TableInfo.Column("device_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("device_vendor", new TableInfo.Column("device_vendor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("privacy_lat", new TableInfo.Column("privacy_lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("privacy_gdpr", new TableInfo.Column("privacy_gdpr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("privacy_ccpa", new TableInfo.Column("privacy_ccpa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("privacy_coppa", new TableInfo.Column("privacy_coppa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("sdk_version", new TableInfo.Column("sdk_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("sdk_abId", new TableInfo.Column("sdk_abId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("sdk_abGroupName", new TableInfo.Column("sdk_abGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("session_startedUtcMillis", new TableInfo.Column("session_startedUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("user_registeredUtcMillis", new TableInfo.Column("user_registeredUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("user_mainUserId", new TableInfo.Column("user_mainUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("user_ifa", new TableInfo.Column("user_ifa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("user_publisherUserId", new TableInfo.Column("user_publisherUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("user_renreriaUserId", new TableInfo.Column("user_renreriaUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdResponseEvent.put("app_appVersion", new TableInfo.Column("app_appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdResponseEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdResponseEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdResponseEvent = new TableInfo("AdResponseEvent", _columnsAdResponseEvent, _foreignKeysAdResponseEvent, _indicesAdResponseEvent);
        final TableInfo _existingAdResponseEvent = TableInfo.read(_db, "AdResponseEvent");
        if (! _infoAdResponseEvent.equals(_existingAdResponseEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "AdResponseEvent(mobi.renreria.sdk.internal.common.db.AdResponseEvent).\n"
                  + " Expected:\n" + _infoAdResponseEvent + "\n"
                  + " Found:\n" + _existingAdResponseEvent);
        }
        // NetworkRequestEvent expects the same 30 columns as AdRequestEvent, with id again at key
        // position 1.
        final HashMap<String, TableInfo.Column> _columnsNetworkRequestEvent = new HashMap<String, TableInfo.Column>(30);
        _columnsNetworkRequestEvent.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("createdUtc", new TableInfo.Column("createdUtc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("publisher_id", new TableInfo.Column("publisher_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("publisher_abTestPerPlacement", new TableInfo.Column("publisher_abTestPerPlacement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("placement_id", new TableInfo.Column("placement_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("placement_adUnitId", new TableInfo.Column("placement_adUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("placement_placementType", new TableInfo.Column("placement_placementType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("placement_network_serializedName", new TableInfo.Column("placement_network_serializedName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("placement_network_isBidNetwork", new TableInfo.Column("placement_network_isBidNetwork", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("placement_network_version", new TableInfo.Column("placement_network_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("device_os", new TableInfo.Column("device_os", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("device_osVersion", new TableInfo.Column("device_osVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("device_model", new TableInfo.Column("device_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("device_vendor", new TableInfo.Column("device_vendor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("privacy_lat", new TableInfo.Column("privacy_lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("privacy_gdpr", new TableInfo.Column("privacy_gdpr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("privacy_ccpa", new TableInfo.Column("privacy_ccpa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("privacy_coppa", new TableInfo.Column("privacy_coppa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("sdk_version", new TableInfo.Column("sdk_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("sdk_abId", new TableInfo.Column("sdk_abId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("sdk_abGroupName", new TableInfo.Column("sdk_abGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("session_startedUtcMillis", new TableInfo.Column("session_startedUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("user_registeredUtcMillis", new TableInfo.Column("user_registeredUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("user_mainUserId", new TableInfo.Column("user_mainUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("user_ifa", new TableInfo.Column("user_ifa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("user_publisherUserId", new TableInfo.Column("user_publisherUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("user_renreriaUserId", new TableInfo.Column("user_renreriaUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkRequestEvent.put("app_appVersion", new TableInfo.Column("app_appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetworkRequestEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetworkRequestEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNetworkRequestEvent = new TableInfo("NetworkRequestEvent", _columnsNetworkRequestEvent, _foreignKeysNetworkRequestEvent, _indicesNetworkRequestEvent);
        final TableInfo _existingNetworkRequestEvent = TableInfo.read(_db, "NetworkRequestEvent");
        if (! _infoNetworkRequestEvent.equals(_existingNetworkRequestEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "NetworkRequestEvent(mobi.renreria.sdk.internal.common.db.NetworkRequestEvent).\n"
                  + " Expected:\n" + _infoNetworkRequestEvent + "\n"
                  + " Found:\n" + _existingNetworkRequestEvent);
        }
        // 32 expected columns: the shared 30 plus priceMicroDollars and networkTimeoutMillis, both
        // required integers.
        final HashMap<String, TableInfo.Column> _columnsNetworkTimeoutEvent = new HashMap<String, TableInfo.Column>(32);
        _columnsNetworkTimeoutEvent.put("priceMicroDollars", new TableInfo.Column("priceMicroDollars", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("networkTimeoutMillis", new TableInfo.Column("networkTimeoutMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("createdUtc", new TableInfo.Column("createdUtc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("publisher_id", new TableInfo.Column("publisher_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("publisher_abTestPerPlacement", new TableInfo.Column("publisher_abTestPerPlacement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("placement_id", new TableInfo.Column("placement_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("placement_adUnitId", new TableInfo.Column("placement_adUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("placement_placementType", new TableInfo.Column("placement_placementType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("placement_network_serializedName", new TableInfo.Column("placement_network_serializedName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("placement_network_isBidNetwork", new TableInfo.Column("placement_network_isBidNetwork", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("placement_network_version", new TableInfo.Column("placement_network_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("device_os", new TableInfo.Column("device_os", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("device_osVersion", new TableInfo.Column("device_osVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("device_model", new TableInfo.Column("device_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("device_vendor", new TableInfo.Column("device_vendor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("privacy_lat", new TableInfo.Column("privacy_lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("privacy_gdpr", new TableInfo.Column("privacy_gdpr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("privacy_ccpa", new TableInfo.Column("privacy_ccpa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("privacy_coppa", new TableInfo.Column("privacy_coppa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("sdk_version", new TableInfo.Column("sdk_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("sdk_abId", new TableInfo.Column("sdk_abId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("sdk_abGroupName", new TableInfo.Column("sdk_abGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("session_startedUtcMillis", new TableInfo.Column("session_startedUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("user_registeredUtcMillis", new TableInfo.Column("user_registeredUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("user_mainUserId", new TableInfo.Column("user_mainUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("user_ifa", new TableInfo.Column("user_ifa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("user_publisherUserId", new TableInfo.Column("user_publisherUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("user_renreriaUserId", new TableInfo.Column("user_renreriaUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkTimeoutEvent.put("app_appVersion", new TableInfo.Column("app_appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetworkTimeoutEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetworkTimeoutEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNetworkTimeoutEvent = new TableInfo("NetworkTimeoutEvent", _columnsNetworkTimeoutEvent, _foreignKeysNetworkTimeoutEvent, _indicesNetworkTimeoutEvent);
        final TableInfo _existingNetworkTimeoutEvent = TableInfo.read(_db, "NetworkTimeoutEvent");
        if (! _infoNetworkTimeoutEvent.equals(_existingNetworkTimeoutEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "NetworkTimeoutEvent(mobi.renreria.sdk.internal.common.db.NetworkTimeoutEvent).\n"
                  + " Expected:\n" + _infoNetworkTimeoutEvent + "\n"
                  + " Found:\n" + _existingNetworkTimeoutEvent);
        }
        // 32 expected columns: the shared 30 plus latencyMillis and priceMicroDollars.
        final HashMap<String, TableInfo.Column> _columnsNetworkResponseEvent = new HashMap<String, TableInfo.Column>(32);
        _columnsNetworkResponseEvent.put("latencyMillis", new TableInfo.Column("latencyMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("priceMicroDollars", new TableInfo.Column("priceMicroDollars", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("createdUtc", new TableInfo.Column("createdUtc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("publisher_id", new TableInfo.Column("publisher_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("publisher_abTestPerPlacement", new TableInfo.Column("publisher_abTestPerPlacement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("placement_id", new TableInfo.Column("placement_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("placement_adUnitId", new TableInfo.Column("placement_adUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("placement_placementType", new TableInfo.Column("placement_placementType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("placement_network_serializedName", new TableInfo.Column("placement_network_serializedName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("placement_network_isBidNetwork", new TableInfo.Column("placement_network_isBidNetwork", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("placement_network_version", new TableInfo.Column("placement_network_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("device_os", new TableInfo.Column("device_os", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("device_osVersion", new TableInfo.Column("device_osVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("device_model", new TableInfo.Column("device_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("device_vendor", new TableInfo.Column("device_vendor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("privacy_lat", new TableInfo.Column("privacy_lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("privacy_gdpr", new TableInfo.Column("privacy_gdpr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("privacy_ccpa", new TableInfo.Column("privacy_ccpa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("privacy_coppa", new TableInfo.Column("privacy_coppa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("sdk_version", new TableInfo.Column("sdk_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("sdk_abId", new TableInfo.Column("sdk_abId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("sdk_abGroupName", new TableInfo.Column("sdk_abGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("session_startedUtcMillis", new TableInfo.Column("session_startedUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("user_registeredUtcMillis", new TableInfo.Column("user_registeredUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("user_mainUserId", new TableInfo.Column("user_mainUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("user_ifa", new TableInfo.Column("user_ifa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("user_publisherUserId", new TableInfo.Column("user_publisherUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("user_renreriaUserId", new TableInfo.Column("user_renreriaUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkResponseEvent.put("app_appVersion", new TableInfo.Column("app_appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetworkResponseEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetworkResponseEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNetworkResponseEvent = new TableInfo("NetworkResponseEvent", _columnsNetworkResponseEvent, _foreignKeysNetworkResponseEvent, _indicesNetworkResponseEvent);
        final TableInfo _existingNetworkResponseEvent = TableInfo.read(_db, "NetworkResponseEvent");
        if (! _infoNetworkResponseEvent.equals(_existingNetworkResponseEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "NetworkResponseEvent(mobi.renreria.sdk.internal.common.db.NetworkResponseEvent).\n"
                  + " Expected:\n" + _infoNetworkResponseEvent + "\n"
                  + " Found:\n" + _existingNetworkResponseEvent);
        }
        // 32 expected columns: the shared 30 plus priceMicroDollars and impressionLatencyMillis.
        final HashMap<String, TableInfo.Column> _columnsImpressionEvent = new HashMap<String, TableInfo.Column>(32);
        _columnsImpressionEvent.put("priceMicroDollars", new TableInfo.Column("priceMicroDollars", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("impressionLatencyMillis", new TableInfo.Column("impressionLatencyMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("createdUtc", new TableInfo.Column("createdUtc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("publisher_id", new TableInfo.Column("publisher_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("publisher_abTestPerPlacement", new TableInfo.Column("publisher_abTestPerPlacement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("placement_id", new TableInfo.Column("placement_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("placement_adUnitId", new TableInfo.Column("placement_adUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("placement_placementType", new TableInfo.Column("placement_placementType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("placement_network_serializedName", new TableInfo.Column("placement_network_serializedName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("placement_network_isBidNetwork", new TableInfo.Column("placement_network_isBidNetwork", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("placement_network_version", new TableInfo.Column("placement_network_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("device_os", new TableInfo.Column("device_os", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("device_osVersion", new TableInfo.Column("device_osVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("device_model", new TableInfo.Column("device_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("device_vendor", new TableInfo.Column("device_vendor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("privacy_lat", new TableInfo.Column("privacy_lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("privacy_gdpr", new TableInfo.Column("privacy_gdpr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("privacy_ccpa", new TableInfo.Column("privacy_ccpa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("privacy_coppa", new TableInfo.Column("privacy_coppa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("sdk_version", new TableInfo.Column("sdk_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("sdk_abId", new TableInfo.Column("sdk_abId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("sdk_abGroupName", new TableInfo.Column("sdk_abGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("session_startedUtcMillis", new TableInfo.Column("session_startedUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("user_registeredUtcMillis", new TableInfo.Column("user_registeredUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("user_mainUserId", new TableInfo.Column("user_mainUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("user_ifa", new TableInfo.Column("user_ifa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("user_publisherUserId", new TableInfo.Column("user_publisherUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("user_renreriaUserId", new TableInfo.Column("user_renreriaUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionEvent.put("app_appVersion", new TableInfo.Column("app_appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImpressionEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImpressionEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImpressionEvent = new TableInfo("ImpressionEvent", _columnsImpressionEvent, _foreignKeysImpressionEvent, _indicesImpressionEvent);
        final TableInfo _existingImpressionEvent = TableInfo.read(_db, "ImpressionEvent");
        if (! _infoImpressionEvent.equals(_existingImpressionEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "ImpressionEvent(mobi.renreria.sdk.internal.common.db.ImpressionEvent).\n"
                  + " Expected:\n" + _infoImpressionEvent + "\n"
                  + " Found:\n" + _existingImpressionEvent);
        }
        // 31 expected columns: the shared 30 plus priceMicroDollars.
        final HashMap<String, TableInfo.Column> _columnsVideoCompletionEvent = new HashMap<String, TableInfo.Column>(31);
        _columnsVideoCompletionEvent.put("priceMicroDollars", new TableInfo.Column("priceMicroDollars", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("createdUtc", new TableInfo.Column("createdUtc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("publisher_id", new TableInfo.Column("publisher_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("publisher_abTestPerPlacement", new TableInfo.Column("publisher_abTestPerPlacement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("placement_id", new TableInfo.Column("placement_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("placement_adUnitId", new TableInfo.Column("placement_adUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("placement_placementType", new TableInfo.Column("placement_placementType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("placement_network_serializedName", new TableInfo.Column("placement_network_serializedName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("placement_network_isBidNetwork", new TableInfo.Column("placement_network_isBidNetwork", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("placement_network_version", new TableInfo.Column("placement_network_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("device_os", new TableInfo.Column("device_os", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("device_osVersion", new TableInfo.Column("device_osVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("device_model", new TableInfo.Column("device_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("device_vendor", new TableInfo.Column("device_vendor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("privacy_lat", new TableInfo.Column("privacy_lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("privacy_gdpr", new TableInfo.Column("privacy_gdpr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("privacy_ccpa", new TableInfo.Column("privacy_ccpa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("privacy_coppa", new TableInfo.Column("privacy_coppa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("sdk_version", new TableInfo.Column("sdk_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("sdk_abId", new TableInfo.Column("sdk_abId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("sdk_abGroupName", new TableInfo.Column("sdk_abGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("session_startedUtcMillis", new TableInfo.Column("session_startedUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("user_registeredUtcMillis", new TableInfo.Column("user_registeredUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("user_mainUserId", new TableInfo.Column("user_mainUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("user_ifa", new TableInfo.Column("user_ifa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("user_publisherUserId", new TableInfo.Column("user_publisherUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("user_renreriaUserId", new TableInfo.Column("user_renreriaUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCompletionEvent.put("app_appVersion", new TableInfo.Column("app_appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoCompletionEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoCompletionEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoCompletionEvent = new TableInfo("VideoCompletionEvent", _columnsVideoCompletionEvent, _foreignKeysVideoCompletionEvent, _indicesVideoCompletionEvent);
        final TableInfo _existingVideoCompletionEvent = TableInfo.read(_db, "VideoCompletionEvent");
        if (! _infoVideoCompletionEvent.equals(_existingVideoCompletionEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoCompletionEvent(mobi.renreria.sdk.internal.common.db.VideoCompletionEvent).\n"
                  + " Expected:\n" + _infoVideoCompletionEvent + "\n"
                  + " Found:\n" + _existingVideoCompletionEvent);
        }
        // ClickEvent expects the plain 30-column layout; reaching this block means every earlier
        // table already matched.
        final HashMap<String, TableInfo.Column> _columnsClickEvent = new HashMap<String, TableInfo.Column>(30);
        _columnsClickEvent.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("createdUtc", new TableInfo.Column("createdUtc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("publisher_id", new TableInfo.Column("publisher_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("publisher_abTestPerPlacement", new TableInfo.Column("publisher_abTestPerPlacement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("placement_id", new TableInfo.Column("placement_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("placement_adUnitId", new TableInfo.Column("placement_adUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("placement_placementType", new TableInfo.Column("placement_placementType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("placement_network_serializedName", new TableInfo.Column("placement_network_serializedName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("placement_network_isBidNetwork", new TableInfo.Column("placement_network_isBidNetwork", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("placement_network_version", new TableInfo.Column("placement_network_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("device_os", new TableInfo.Column("device_os", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("device_osVersion", new TableInfo.Column("device_osVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("device_model", new TableInfo.Column("device_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("device_vendor", new TableInfo.Column("device_vendor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("privacy_lat", new TableInfo.Column("privacy_lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("privacy_gdpr", new TableInfo.Column("privacy_gdpr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("privacy_ccpa", new TableInfo.Column("privacy_ccpa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("privacy_coppa", new TableInfo.Column("privacy_coppa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("sdk_version", new TableInfo.Column("sdk_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("sdk_abId", new TableInfo.Column("sdk_abId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("sdk_abGroupName", new TableInfo.Column("sdk_abGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("session_startedUtcMillis", new TableInfo.Column("session_startedUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("user_registeredUtcMillis", new TableInfo.Column("user_registeredUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("user_mainUserId", new TableInfo.Column("user_mainUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("user_ifa", new TableInfo.Column("user_ifa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("user_publisherUserId", new TableInfo.Column("user_publisherUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("user_renreriaUserId", new TableInfo.Column("user_renreriaUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickEvent.put("app_appVersion", new TableInfo.Column("app_appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClickEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClickEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClickEvent = new TableInfo("ClickEvent", _columnsClickEvent, _foreignKeysClickEvent, _indicesClickEvent);
        final TableInfo _existingClickEvent = TableInfo.read(_db, "ClickEvent");
        if (! _infoClickEvent.equals(_existingClickEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "ClickEvent(mobi.renreria.sdk.internal.common.db.ClickEvent).\n"
                  + " Expected:\n" + _infoClickEvent + "\n"
                  + " Found:\n" + _existingClickEvent);
        }
        // 28 expected columns. There are no placement entries, and sessionDurationSeconds,
        // totalImpressions, totalCpmMicroDollars and isClosed are all required integers.
        final HashMap<String, TableInfo.Column> _columnsSessionEvent = new HashMap<String, TableInfo.Column>(28);
        // Here the key column is TEXT rather than INTEGER, still at key position 1, matching the
        // PRIMARY KEY(`id`) constraint at the end of the CREATE statement.
        _columnsSessionEvent.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("sessionDurationSeconds", new TableInfo.Column("sessionDurationSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("totalImpressions", new TableInfo.Column("totalImpressions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("totalCpmMicroDollars", new TableInfo.Column("totalCpmMicroDollars", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("createdUtc", new TableInfo.Column("createdUtc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("isClosed", new TableInfo.Column("isClosed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("publisher_id", new TableInfo.Column("publisher_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("publisher_abTestPerPlacement", new TableInfo.Column("publisher_abTestPerPlacement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("device_os", new TableInfo.Column("device_os", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("device_osVersion", new TableInfo.Column("device_osVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("device_model", new TableInfo.Column("device_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("device_vendor", new TableInfo.Column("device_vendor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("privacy_lat", new TableInfo.Column("privacy_lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("privacy_gdpr", new TableInfo.Column("privacy_gdpr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("privacy_ccpa", new TableInfo.Column("privacy_ccpa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("privacy_coppa", new TableInfo.Column("privacy_coppa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("sdk_version", new TableInfo.Column("sdk_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("sdk_abId", new TableInfo.Column("sdk_abId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("sdk_abGroupName", new TableInfo.Column("sdk_abGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("session_startedUtcMillis", new TableInfo.Column("session_startedUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("user_registeredUtcMillis", new TableInfo.Column("user_registeredUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("user_mainUserId", new TableInfo.Column("user_mainUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("user_ifa", new TableInfo.Column("user_ifa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("user_publisherUserId", new TableInfo.Column("user_publisherUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("user_renreriaUserId", new TableInfo.Column("user_renreriaUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("app_appVersion", new TableInfo.Column("app_appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSessionEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionEvent = new TableInfo("SessionEvent", _columnsSessionEvent, _foreignKeysSessionEvent, _indicesSessionEvent);
        final TableInfo _existingSessionEvent = TableInfo.read(_db, "SessionEvent");
        if (! _infoSessionEvent.equals(_existingSessionEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "SessionEvent(mobi.renreria.sdk.internal.common.db.SessionEvent).\n"
                  + " Expected:\n" + _infoSessionEvent + "\n"
                  + " Found:\n" + _existingSessionEvent);
        }
        // 24 expected columns: the shared layout without any placement column.
        final HashMap<String, TableInfo.Column> _columnsSessionStartEvent = new HashMap<String, TableInfo.Column>(24);
        _columnsSessionStartEvent.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("createdUtc", new TableInfo.Column("createdUtc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("publisher_id", new TableInfo.Column("publisher_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("publisher_abTestPerPlacement", new TableInfo.Column("publisher_abTestPerPlacement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("device_os", new TableInfo.Column("device_os", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("device_osVersion", new TableInfo.Column("device_osVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("device_model", new TableInfo.Column("device_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("device_vendor", new TableInfo.Column("device_vendor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("privacy_lat", new TableInfo.Column("privacy_lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("privacy_gdpr", new TableInfo.Column("privacy_gdpr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("privacy_ccpa", new TableInfo.Column("privacy_ccpa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("privacy_coppa", new TableInfo.Column("privacy_coppa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("sdk_version", new TableInfo.Column("sdk_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("sdk_abId", new TableInfo.Column("sdk_abId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("sdk_abGroupName", new TableInfo.Column("sdk_abGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("session_startedUtcMillis", new TableInfo.Column("session_startedUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("user_registeredUtcMillis", new TableInfo.Column("user_registeredUtcMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("user_mainUserId", new TableInfo.Column("user_mainUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("user_ifa", new TableInfo.Column("user_ifa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("user_publisherUserId", new TableInfo.Column("user_publisherUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("user_renreriaUserId", new TableInfo.Column("user_renreriaUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionStartEvent.put("app_appVersion", new TableInfo.Column("app_appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionStartEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSessionStartEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionStartEvent = new TableInfo("SessionStartEvent", _columnsSessionStartEvent, _foreignKeysSessionStartEvent, _indicesSessionStartEvent);
        final TableInfo _existingSessionStartEvent = TableInfo.read(_db, "SessionStartEvent");
        if (! _infoSessionStartEvent.equals(_existingSessionStartEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "SessionStartEvent(mobi.renreria.sdk.internal.common.db.SessionStartEvent).\n"
                  + " Expected:\n" + _infoSessionStartEvent + "\n"
                  + " Found:\n" + _existingSessionStartEvent);
        }
        // AdCap is the only table whose expected columns include defaults; capacity 5 matches its
        // five columns.
        final HashMap<String, TableInfo.Column> _columnsAdCap = new HashMap<String, TableInfo.Column>(5);
        _columnsAdCap.put("placementId", new TableInfo.Column("placementId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The default text "0" must match DEFAULT 0 in the CREATE statement. The same holds for
        // hourAdsShown, so changing a default means changing it in both places.
        _columnsAdCap.put("dayAdsShown", new TableInfo.Column("dayAdsShown", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // Nullable with the default text "NULL", matching DEFAULT NULL; hourStartUtcMillis below
        // follows the same rule.
        _columnsAdCap.put("dayStartUtcMillis", new TableInfo.Column("dayStartUtcMillis", "INTEGER", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsAdCap.put("hourAdsShown", new TableInfo.Column("hourAdsShown", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAdCap.put("hourStartUtcMillis", new TableInfo.Column("hourStartUtcMillis", "INTEGER", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdCap = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdCap = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdCap = new TableInfo("AdCap", _columnsAdCap, _foreignKeysAdCap, _indicesAdCap);
        final TableInfo _existingAdCap = TableInfo.read(_db, "AdCap");
        if (! _infoAdCap.equals(_existingAdCap)) {
          return new RoomOpenHelper.ValidationResult(false, "AdCap(mobi.renreria.sdk.internal.common.db.AdCap).\n"
                  + " Expected:\n" + _infoAdCap + "\n"
                  + " Found:\n" + _existingAdCap);
        }
        // Only two expected columns: a required url and the integer id at key position 1.
        final HashMap<String, TableInfo.Column> _columnsUrlGetRequest = new HashMap<String, TableInfo.Column>(2);
        _columnsUrlGetRequest.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUrlGetRequest.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUrlGetRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUrlGetRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUrlGetRequest = new TableInfo("UrlGetRequest", _columnsUrlGetRequest, _foreignKeysUrlGetRequest, _indicesUrlGetRequest);
        final TableInfo _existingUrlGetRequest = TableInfo.read(_db, "UrlGetRequest");
        if (! _infoUrlGetRequest.equals(_existingUrlGetRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "UrlGetRequest(mobi.renreria.sdk.internal.common.db.UrlGetRequest).\n"
                  + " Expected:\n" + _infoUrlGetRequest + "\n"
                  + " Found:\n" + _existingUrlGetRequest);
        }
        // Reached only when all twelve tables matched; a valid result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5e48437488137fbb68bf0ae4332456c5", "9e73ca91e7f642c4d162fc5b69ee32a9");
    // The name comes from the configuration. Given a null name, the Android open helper opens an
    // in-memory database, which starts empty and goes through createAllTables each time it is
    // opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory turns the configuration into the helper. The delegate steps run when the helper
    // opens the file, which the first getWritableDatabase or getReadableDatabase call triggers.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the twelve table names that change observers can watch. Observer table names are
  // resolved against this list, so it must use exactly the names in the CREATE statements.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no table has an FTS shadow table and no view is defined, so each
    // observed name stands only for itself.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AdRequestEvent","AdResponseEvent","NetworkRequestEvent","NetworkTimeoutEvent","NetworkResponseEvent","ImpressionEvent","VideoCompletionEvent","ClickEvent","SessionEvent","SessionStartEvent","AdCap","UrlGetRequest");
  }

  // Deletes every row from all twelve tables while keeping the schema, then reclaims file space.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because the deletes, checkpoint and VACUUM can take a long time.
    super.assertNotMainThread();
    // Asking for the writable database opens the file if it is not open yet, so this call can
    // itself trigger createAllTables or a migration.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is started through RoomDatabase rather than on the raw connection, so the
      // invalidation tracker is synced first and learns of the changed tables when the transaction
      // ends. All twelve deletes commit together or not at all.
      super.beginTransaction();
      // DELETE leaves the AUTOINCREMENT counters in sqlite_sequence untouched. If ClickEvent last
      // held id 57, the next row inserted after clearing still gets 58, not 1.
      _db.execSQL("DELETE FROM `AdRequestEvent`");
      _db.execSQL("DELETE FROM `AdResponseEvent`");
      _db.execSQL("DELETE FROM `NetworkRequestEvent`");
      _db.execSQL("DELETE FROM `NetworkTimeoutEvent`");
      _db.execSQL("DELETE FROM `NetworkResponseEvent`");
      _db.execSQL("DELETE FROM `ImpressionEvent`");
      _db.execSQL("DELETE FROM `VideoCompletionEvent`");
      _db.execSQL("DELETE FROM `ClickEvent`");
      _db.execSQL("DELETE FROM `SessionEvent`");
      _db.execSQL("DELETE FROM `SessionStartEvent`");
      _db.execSQL("DELETE FROM `AdCap`");
      _db.execSQL("DELETE FROM `UrlGetRequest`");
      // Reached only if every DELETE succeeded; an exception skips it, and endTransaction then
      // rolls all deletes back.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not a DELETE threw, so the transaction is always ended before the
      // checkpoint and VACUUM steps that follow.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log's pages into the main file. In a database not
      // in WAL mode it does nothing. The returned cursor is closed at once because only the side
      // effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction still open
      // after the inner endTransaction, the step is skipped. Otherwise VACUUM rebuilds the file
      // and shrinks it to the space the remaining data needs.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation reports through a static
  // method. Room uses the map to check that the converters supplied on the builder cover every
  // DAO.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // A DAO added to this database needs an entry here and a getter below, or its converter needs
    // are left unchecked.
    _typeConvertersMap.put(AdRequestEventDao.class, AdRequestEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AdResponseEventDao.class, AdResponseEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NetworkRequestEventDao.class, NetworkRequestEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NetworkTimeoutEventDao.class, NetworkTimeoutEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NetworkResponseEventDao.class, NetworkResponseEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ImpressionEventDao.class, ImpressionEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VideoCompletionEventDao.class, VideoCompletionEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ClickEventDao.class, ClickEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SessionEventDao.class, SessionEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SessionStartEventDao.class, SessionStartEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AdCapDao.class, AdCapDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UrlGetRequestDao.class, UrlGetRequestDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Double-checked lazy creation. After the first call, the unlocked read of the volatile field
  // returns the cached DAO without taking a lock. Only callers that find null enter the
  // synchronized block. The lock is this database object, shared by all twelve getters.
  @Override
  public AdRequestEventDao adRequestEventDao() {
    if (_adRequestEventDao != null) {
      return _adRequestEventDao;
    } else {
      // Locking on this instance means that building one DAO briefly holds up first-time creation
      // of any other DAO, and anything else that synchronizes on this database.
      synchronized(this) {
        // Checked again inside the lock because another thread may have assigned the field between
        // the unlocked read and acquiring the lock; without it, two racing threads would build two
        // instances.
        if(_adRequestEventDao == null) {
          // The implementation is constructed with this database object.
          _adRequestEventDao = new AdRequestEventDao_Impl(this);
        }
        // Returned while still holding the lock, so the caller gets either the instance just built
        // or the one another thread built first.
        return _adRequestEventDao;
      }
    }
  }

  // Same lazy pattern for the AdResponseEvent DAO; a DAO that is never requested is never
  // constructed.
  @Override
  public AdResponseEventDao adResponseEventDao() {
    if (_adResponseEventDao != null) {
      return _adResponseEventDao;
    } else {
      synchronized(this) {
        if(_adResponseEventDao == null) {
          _adResponseEventDao = new AdResponseEventDao_Impl(this);
        }
        return _adResponseEventDao;
      }
    }
  }

  // Same pattern; concurrent first callers on different threads all receive the one
  // NetworkRequestEventDao_Impl that wins the lock.
  @Override
  public NetworkRequestEventDao networkRequestEventDao() {
    if (_networkRequestEventDao != null) {
      return _networkRequestEventDao;
    } else {
      synchronized(this) {
        if(_networkRequestEventDao == null) {
          _networkRequestEventDao = new NetworkRequestEventDao_Impl(this);
        }
        return _networkRequestEventDao;
      }
    }
  }

  @Override
  public NetworkTimeoutEventDao networkTimeoutEventDao() {
    if (_networkTimeoutEventDao != null) {
      return _networkTimeoutEventDao;
    } else {
      synchronized(this) {
        if(_networkTimeoutEventDao == null) {
          _networkTimeoutEventDao = new NetworkTimeoutEventDao_Impl(this);
        }
        return _networkTimeoutEventDao;
      }
    }
  }

  @Override
  public NetworkResponseEventDao networkResponseEventDao() {
    if (_networkResponseEventDao != null) {
      return _networkResponseEventDao;
    } else {
      synchronized(this) {
        if(_networkResponseEventDao == null) {
          _networkResponseEventDao = new NetworkResponseEventDao_Impl(this);
        }
        return _networkResponseEventDao;
      }
    }
  }

  @Override
  public ImpressionEventDao impressionEventDao() {
    if (_impressionEventDao != null) {
      return _impressionEventDao;
    } else {
      synchronized(this) {
        if(_impressionEventDao == null) {
          _impressionEventDao = new ImpressionEventDao_Impl(this);
        }
        return _impressionEventDao;
      }
    }
  }

  @Override
  public VideoCompletionEventDao videoCompletionEventDao() {
    if (_videoCompletionEventDao != null) {
      return _videoCompletionEventDao;
    } else {
      synchronized(this) {
        if(_videoCompletionEventDao == null) {
          _videoCompletionEventDao = new VideoCompletionEventDao_Impl(this);
        }
        return _videoCompletionEventDao;
      }
    }
  }

  @Override
  public ClickEventDao clickEventDao() {
    if (_clickEventDao != null) {
      return _clickEventDao;
    } else {
      synchronized(this) {
        if(_clickEventDao == null) {
          _clickEventDao = new ClickEventDao_Impl(this);
        }
        return _clickEventDao;
      }
    }
  }

  // sessionDao returns the DAO for the SessionEvent table, whose rows are keyed by a
  // caller-supplied text id rather than an auto-assigned integer.
  @Override
  public SessionEventDao sessionDao() {
    if (_sessionEventDao != null) {
      return _sessionEventDao;
    } else {
      synchronized(this) {
        if(_sessionEventDao == null) {
          _sessionEventDao = new SessionEventDao_Impl(this);
        }
        return _sessionEventDao;
      }
    }
  }

  // sessionStartDao returns the DAO for the SessionStartEvent table and caches it in
  // _sessionStartEventDao.
  @Override
  public SessionStartEventDao sessionStartDao() {
    if (_sessionStartEventDao != null) {
      return _sessionStartEventDao;
    } else {
      synchronized(this) {
        if(_sessionStartEventDao == null) {
          _sessionStartEventDao = new SessionStartEventDao_Impl(this);
        }
        return _sessionStartEventDao;
      }
    }
  }

  // Returns the single DAO for AdCap, where each placementId has at most one row of counters and
  // start times.
  @Override
  public AdCapDao adCapDao() {
    if (_adCapDao != null) {
      return _adCapDao;
    } else {
      synchronized(this) {
        if(_adCapDao == null) {
          _adCapDao = new AdCapDao_Impl(this);
        }
        return _adCapDao;
      }
    }
  }

  // Returns the single DAO for UrlGetRequest, whose ids rise in insertion order because of
  // AUTOINCREMENT.
  @Override
  public UrlGetRequestDao urlGetRequestDao() {
    if (_urlGetRequestDao != null) {
      return _urlGetRequestDao;
    } else {
      synchronized(this) {
        if(_urlGetRequestDao == null) {
          _urlGetRequestDao = new UrlGetRequestDao_Impl(this);
        }
        return _urlGetRequestDao;
      }
    }
  }
}
