/*
 * Stores, deletes and reads back network-response events in a SQLite table through Room,
 * flattening each event's nested objects into prefixed columns such as placement_network_version
 * or user_ifa. Writes go through one insertion adapter and one shared delete statement, both built
 * once in the constructor against the same RoomDatabase. Each public operation is a suspending
 * call: the Callable passed to CoroutinesRoom.execute does the database work and the Continuation
 * receives its result. Reading rebuilds an embedded object only when at least one of its columns
 * is non-NULL, so a null nested object written by insert reads back as null. Enum values cross the
 * table as their constant names through two private converters.
 */
package mobi.renreria.sdk.internal.common.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import mobi.renreria.sdk.internal.core.api.config.PlacementType;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NetworkResponseEventDao_Impl implements NetworkResponseEventDao {
  // Database shared by the adapter, the delete statement and every query, so all operations use
  // the same transaction machinery.
  private final RoomDatabase __db;

  // Built once and reused on every insert, so the INSERT text and bind logic live in one place.
  private final EntityInsertionAdapter<NetworkResponseEvent> __insertionAdapterOfNetworkResponseEvent;

  // Reusable DELETE statement: each call acquires it, binds an id and must release it afterwards
  // so the next call can acquire it again.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Only builds the statement holders; no SQL runs until insert, delete or getLatest is called.
  public NetworkResponseEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds all 32 placeholders from one event, with nested objects spread over fixed ranges:
    // publisher 6-7, placement 8-13, device 14-17, privacy 18-21, sdk 22-24, session 25-26, user
    // 27-31, app 32.
    this.__insertionAdapterOfNetworkResponseEvent = new EntityInsertionAdapter<NetworkResponseEvent>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint conflict throw instead of replacing or skipping the
        // row. The fifth value is wrapped in nullif(?, 0), so an event whose id is 0 reaches the
        // id column as NULL instead of 0.
        return "INSERT OR ABORT INTO `NetworkResponseEvent` (`latencyMillis`,`priceMicroDollars`,`country`,`createdUtc`,`id`,`publisher_id`,`publisher_abTestPerPlacement`,`placement_id`,`placement_adUnitId`,`placement_placementType`,`placement_network_serializedName`,`placement_network_isBidNetwork`,`placement_network_version`,`device_os`,`device_osVersion`,`device_model`,`device_vendor`,`privacy_lat`,`privacy_gdpr`,`privacy_ccpa`,`privacy_coppa`,`sdk_version`,`sdk_abId`,`sdk_abGroupName`,`session_id`,`session_startedUtcMillis`,`user_registeredUtcMillis`,`user_mainUserId`,`user_ifa`,`user_publisherUserId`,`user_renreriaUserId`,`app_appVersion`) VALUES (?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkResponseEvent value) {
        // Placeholder positions must follow the column list in createQuery exactly; inserting or
        // moving a column means renumbering every later bind.
        stmt.bindLong(1, value.getLatencyMillis());
        stmt.bindLong(2, value.getPriceMicroDollars());
        // Nullable strings are bound as SQL NULL rather than skipped, since a placeholder left
        // unbound from an earlier use of the reused statement could carry a stale value.
        if (value.getCountry() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountry());
        }
        stmt.bindLong(4, value.getCreatedUtc());
        // Bound as-is; the nullif in the SQL turns 0 into NULL, for example id 0 stores NULL while
        // id 7 stores 7.
        stmt.bindLong(5, value.getId());
        // A null nested object binds NULL to all of its columns, which is exactly what getLatest
        // checks to decide that the object was absent.
        final Publisher _tmpPublisher = value.getPublisher();
        if (_tmpPublisher != null) {
          if (_tmpPublisher.getId() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpPublisher.getId());
          }
          if (_tmpPublisher.getAbTestPerPlacement() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpPublisher.getAbTestPerPlacement());
          }
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
        final Placement _tmpPlacement = value.getPlacement();
        if (_tmpPlacement != null) {
          // Placement id is a primitive, so any non-null Placement writes a non-NULL placement_id
          // and is always rebuilt on read, even if its other fields are null.
          stmt.bindLong(8, _tmpPlacement.getId());
          if (_tmpPlacement.getAdUnitId() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpPlacement.getAdUnitId());
          }
          if (_tmpPlacement.getPlacementType() == null) {
            stmt.bindNull(10);
          } else {
            // The enum is stored as its constant name, e.g. Rewarded becomes the text "Rewarded",
            // which __PlacementType_stringToEnum maps back.
            stmt.bindString(10, __PlacementType_enumToString(_tmpPlacement.getPlacementType()));
          }
          // The network is nested one level deeper; when it is null only columns 11-13 are NULL
          // while the placement's own columns keep their values.
          final Placement.Network _tmpNetwork = _tmpPlacement.getNetwork();
          if (_tmpNetwork != null) {
            if (_tmpNetwork.getSerializedName() == null) {
              stmt.bindNull(11);
            } else {
              stmt.bindString(11, _tmpNetwork.getSerializedName());
            }
            // Booleans are stored as 0 or 1. Because false becomes 0 and not NULL, a non-null
            // Network always leaves column 12 non-NULL and so always reads back as a Network.
            final int _tmp = _tmpNetwork.isBidNetwork() ? 1 : 0;
            stmt.bindLong(12, _tmp);
            if (_tmpNetwork.getVersion() == null) {
              stmt.bindNull(13);
            } else {
              stmt.bindString(13, _tmpNetwork.getVersion());
            }
          } else {
            stmt.bindNull(11);
            stmt.bindNull(12);
            stmt.bindNull(13);
          }
        } else {
          // Without a placement the nested network cannot exist either, so all six placement
          // columns, network ones included, are set to NULL.
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
        }
        final Device _tmpDevice = value.getDevice();
        if (_tmpDevice != null) {
          if (_tmpDevice.getOs() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpDevice.getOs());
          }
          if (_tmpDevice.getOsVersion() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpDevice.getOsVersion());
          }
          if (_tmpDevice.getModel() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpDevice.getModel());
          }
          if (_tmpDevice.getVendor() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpDevice.getVendor());
          }
        } else {
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
        }
        final Privacy _tmpPrivacy = value.getPrivacy();
        if (_tmpPrivacy != null) {
          // Each privacy flag becomes 1 for true and 0 for false; e.g. gdpr true and ccpa false
          // store 1 and 0.
          final int _tmp_1 = _tmpPrivacy.getLat() ? 1 : 0;
          stmt.bindLong(18, _tmp_1);
          final int _tmp_2 = _tmpPrivacy.getGdpr() ? 1 : 0;
          stmt.bindLong(19, _tmp_2);
          final int _tmp_3 = _tmpPrivacy.getCcpa() ? 1 : 0;
          stmt.bindLong(20, _tmp_3);
          final int _tmp_4 = _tmpPrivacy.getCoppa() ? 1 : 0;
          stmt.bindLong(21, _tmp_4);
        } else {
          // NULL here, unlike 0 above, marks the whole Privacy as absent on read.
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
        }
        final Sdk _tmpSdk = value.getSdk();
        if (_tmpSdk != null) {
          if (_tmpSdk.getVersion() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpSdk.getVersion());
          }
          if (_tmpSdk.getAbId() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpSdk.getAbId());
          }
          if (_tmpSdk.getAbGroupName() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpSdk.getAbGroupName());
          }
        } else {
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
        final Session _tmpSession = value.getSession();
        if (_tmpSession != null) {
          if (_tmpSession.getId() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpSession.getId());
          }
          // startedUtcMillis is a primitive long, so any non-null Session makes column 26 non-NULL
          // and is rebuilt on read even when its id is null.
          stmt.bindLong(26, _tmpSession.getStartedUtcMillis());
        } else {
          stmt.bindNull(25);
          stmt.bindNull(26);
        }
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
          // Same rule as Session: a non-null User always writes registeredUtcMillis, so it always
          // reads back as a User.
          stmt.bindLong(27, _tmpUser.getRegisteredUtcMillis());
          if (_tmpUser.getMainUserId() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpUser.getMainUserId());
          }
          if (_tmpUser.getIfa() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpUser.getIfa());
          }
          if (_tmpUser.getPublisherUserId() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpUser.getPublisherUserId());
          }
          if (_tmpUser.getRenreriaUserId() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpUser.getRenreriaUserId());
          }
        } else {
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
        }
        // App has only one column, so an App whose appVersion is null writes the same NULL as a
        // missing App and reads back as null.
        final App _tmpApp = value.getApp();
        if (_tmpApp != null) {
          if (_tmpApp.getAppVersion() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmpApp.getAppVersion());
          }
        } else {
          stmt.bindNull(32);
        }
      }
    };
    // Deletes by primary key; an id that matches no row deletes nothing and raises no error.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM networkresponseevent WHERE id == ?";
        return _query;
      }
    };
  }

  // Suspends until the row is written; a failure thrown by the adapter is rethrown to the caller
  // through the continuation.
  @Override
  public Object insert(final NetworkResponseEvent networkResponseEvent,
      final Continuation<? super Unit> continuation) {
    // The true flag asks CoroutinesRoom to run the Callable in a transaction context for writes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the insert all-or-nothing: if insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the work back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfNetworkResponseEvent.insert(networkResponseEvent);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on success and on failure so the transaction is never left open on this
          // connection.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Suspends until the row with this id is removed; completes normally whether or not a row
  // existed.
  @Override
  public Object delete(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquiring and binding happen before the transaction starts; the bound id is the only
        // argument of the DELETE.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // Same commit-or-rollback pattern as insert: only reaching setTransactionSuccessful
        // commits the delete.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after the transaction ends so the shared statement is handed back on both
          // success and failure; skipping this would leave it held.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns the event with the largest id, or null when the table is empty.
  @Override
  public Object getLatest(final Continuation<? super NetworkResponseEvent> continuation) {
    // Picks the newest row by id, not by createdUtc, so the result depends on ids growing with
    // each insert.
    final String _sql = "SELECT * FROM networkresponseevent ORDER BY id DESC LIMIT 1";
    // The second argument is the number of bind arguments, zero here since the query has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets the running query be cancelled when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<NetworkResponseEvent>() {
      @Override
      public NetworkResponseEvent call() throws Exception {
        // Reads outside a transaction, matching the false flag passed to execute for this
        // read-only query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name, so the order of columns returned by SELECT *
          // does not matter; a missing column throws here before any row is read.
          final int _cursorIndexOfLatencyMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "latencyMillis");
          final int _cursorIndexOfPriceMicroDollars = CursorUtil.getColumnIndexOrThrow(_cursor, "priceMicroDollars");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfCreatedUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "createdUtc");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Suffixes _1, _2, _3 only separate the several columns whose field name is id; this one
          // belongs to publisher.
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher_id");
          final int _cursorIndexOfAbTestPerPlacement = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher_abTestPerPlacement");
          final int _cursorIndexOfId_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_id");
          final int _cursorIndexOfAdUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_adUnitId");
          final int _cursorIndexOfPlacementType = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_placementType");
          final int _cursorIndexOfSerializedName = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_network_serializedName");
          final int _cursorIndexOfIsBidNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_network_isBidNetwork");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_network_version");
          final int _cursorIndexOfOs = CursorUtil.getColumnIndexOrThrow(_cursor, "device_os");
          final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "device_osVersion");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "device_model");
          final int _cursorIndexOfVendor = CursorUtil.getColumnIndexOrThrow(_cursor, "device_vendor");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_lat");
          final int _cursorIndexOfGdpr = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_gdpr");
          final int _cursorIndexOfCcpa = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_ccpa");
          final int _cursorIndexOfCoppa = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_coppa");
          final int _cursorIndexOfVersion_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_version");
          final int _cursorIndexOfAbId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_abId");
          final int _cursorIndexOfAbGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_abGroupName");
          final int _cursorIndexOfId_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfStartedUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "session_startedUtcMillis");
          final int _cursorIndexOfRegisteredUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "user_registeredUtcMillis");
          final int _cursorIndexOfMainUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_mainUserId");
          final int _cursorIndexOfIfa = CursorUtil.getColumnIndexOrThrow(_cursor, "user_ifa");
          final int _cursorIndexOfPublisherUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_publisherUserId");
          final int _cursorIndexOfRenreriaUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_renreriaUserId");
          final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_appVersion");
          final NetworkResponseEvent _result;
          // Only the first row is read; the LIMIT 1 means there is at most one.
          if(_cursor.moveToFirst()) {
            final long _tmpLatencyMillis;
            _tmpLatencyMillis = _cursor.getLong(_cursorIndexOfLatencyMillis);
            final long _tmpPriceMicroDollars;
            _tmpPriceMicroDollars = _cursor.getLong(_cursorIndexOfPriceMicroDollars);
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final long _tmpCreatedUtc;
            _tmpCreatedUtc = _cursor.getLong(_cursorIndexOfCreatedUtc);
            final int _tmpId;
            // The row id is read as an int, matching the int id parameter of delete.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Publisher _tmpPublisher;
            // Publisher is rebuilt unless both of its columns are NULL, so a stored Publisher with
            // both fields null reads back as null rather than an object of nulls.
            if (!(_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfAbTestPerPlacement))) {
              final String _tmpId_1;
              if (_cursor.isNull(_cursorIndexOfId_1)) {
                _tmpId_1 = null;
              } else {
                _tmpId_1 = _cursor.getString(_cursorIndexOfId_1);
              }
              final String _tmpAbTestPerPlacement;
              if (_cursor.isNull(_cursorIndexOfAbTestPerPlacement)) {
                _tmpAbTestPerPlacement = null;
              } else {
                _tmpAbTestPerPlacement = _cursor.getString(_cursorIndexOfAbTestPerPlacement);
              }
              _tmpPublisher = new Publisher(_tmpId_1,_tmpAbTestPerPlacement);
            } else {
              _tmpPublisher = null;
            }
            final Placement _tmpPlacement;
            // Placement is treated as present if any of its six columns, including the network
            // ones, is non-NULL.
            if (!((_cursor.isNull(_cursorIndexOfId_2) && _cursor.isNull(_cursorIndexOfAdUnitId) && _cursor.isNull(_cursorIndexOfPlacementType) && _cursor.isNull(_cursorIndexOfSerializedName) && _cursor.isNull(_cursorIndexOfIsBidNetwork) && _cursor.isNull(_cursorIndexOfVersion)))) {
              final int _tmpId_2;
              // Read without a NULL check, since a Placement written by insert always has a
              // non-NULL id.
              _tmpId_2 = _cursor.getInt(_cursorIndexOfId_2);
              final String _tmpAdUnitId;
              if (_cursor.isNull(_cursorIndexOfAdUnitId)) {
                _tmpAdUnitId = null;
              } else {
                _tmpAdUnitId = _cursor.getString(_cursorIndexOfAdUnitId);
              }
              final PlacementType _tmpNetworkResponseEvent_placementPlacementType;
              // Read without a NULL check; the converter returns null for a null string and throws
              // for text that names no constant.
              _tmpNetworkResponseEvent_placementPlacementType = __PlacementType_stringToEnum(_cursor.getString(_cursorIndexOfPlacementType));
              final Placement.Network _tmpNetwork;
              // Network is rebuilt from its three columns on the same any-non-NULL rule; e.g.
              // serializedName NULL, isBidNetwork 0, version NULL still yields a Network with
              // isBidNetwork false, because 0 is not NULL.
              if (!(_cursor.isNull(_cursorIndexOfSerializedName) && _cursor.isNull(_cursorIndexOfIsBidNetwork) && _cursor.isNull(_cursorIndexOfVersion))) {
                final String _tmpSerializedName;
                if (_cursor.isNull(_cursorIndexOfSerializedName)) {
                  _tmpSerializedName = null;
                } else {
                  _tmpSerializedName = _cursor.getString(_cursorIndexOfSerializedName);
                }
                final boolean _tmpIsBidNetwork;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsBidNetwork);
                // Any non-zero integer reads as true, so 1 becomes true and 0 becomes false.
                _tmpIsBidNetwork = _tmp != 0;
                final String _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                  _tmpVersion = null;
                } else {
                  _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                }
                _tmpNetwork = new Placement.Network(_tmpSerializedName,_tmpIsBidNetwork,_tmpVersion);
              } else {
                _tmpNetwork = null;
              }
              _tmpPlacement = new Placement(_tmpId_2,_tmpAdUnitId,_tmpNetwork,_tmpNetworkResponseEvent_placementPlacementType);
            } else {
              _tmpPlacement = null;
            }
            final Device _tmpDevice;
            // Device follows the same rule as Publisher: all four columns NULL yields a null
            // Device.
            if (!(_cursor.isNull(_cursorIndexOfOs) && _cursor.isNull(_cursorIndexOfOsVersion) && _cursor.isNull(_cursorIndexOfModel) && _cursor.isNull(_cursorIndexOfVendor))) {
              final String _tmpOs;
              if (_cursor.isNull(_cursorIndexOfOs)) {
                _tmpOs = null;
              } else {
                _tmpOs = _cursor.getString(_cursorIndexOfOs);
              }
              final String _tmpOsVersion;
              if (_cursor.isNull(_cursorIndexOfOsVersion)) {
                _tmpOsVersion = null;
              } else {
                _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
              }
              final String _tmpModel;
              if (_cursor.isNull(_cursorIndexOfModel)) {
                _tmpModel = null;
              } else {
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
              }
              final String _tmpVendor;
              if (_cursor.isNull(_cursorIndexOfVendor)) {
                _tmpVendor = null;
              } else {
                _tmpVendor = _cursor.getString(_cursorIndexOfVendor);
              }
              _tmpDevice = new Device(_tmpOs,_tmpOsVersion,_tmpModel,_tmpVendor);
            } else {
              _tmpDevice = null;
            }
            final Privacy _tmpPrivacy;
            // Privacy is present when any flag column is non-NULL; insert writes all four or none,
            // so in rows it wrote they are either all set or all NULL.
            if (!(_cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfGdpr) && _cursor.isNull(_cursorIndexOfCcpa) && _cursor.isNull(_cursorIndexOfCoppa))) {
              final boolean _tmpLat;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfLat);
              _tmpLat = _tmp_1 != 0;
              final boolean _tmpGdpr;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfGdpr);
              _tmpGdpr = _tmp_2 != 0;
              final boolean _tmpCcpa;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfCcpa);
              _tmpCcpa = _tmp_3 != 0;
              final boolean _tmpCoppa;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfCoppa);
              _tmpCoppa = _tmp_4 != 0;
              _tmpPrivacy = new Privacy(_tmpLat,_tmpGdpr,_tmpCcpa,_tmpCoppa);
            } else {
              _tmpPrivacy = null;
            }
            final Sdk _tmpSdk;
            if (!(_cursor.isNull(_cursorIndexOfVersion_1) && _cursor.isNull(_cursorIndexOfAbId) && _cursor.isNull(_cursorIndexOfAbGroupName))) {
              final String _tmpVersion_1;
              if (_cursor.isNull(_cursorIndexOfVersion_1)) {
                _tmpVersion_1 = null;
              } else {
                _tmpVersion_1 = _cursor.getString(_cursorIndexOfVersion_1);
              }
              final String _tmpAbId;
              if (_cursor.isNull(_cursorIndexOfAbId)) {
                _tmpAbId = null;
              } else {
                _tmpAbId = _cursor.getString(_cursorIndexOfAbId);
              }
              final String _tmpAbGroupName;
              if (_cursor.isNull(_cursorIndexOfAbGroupName)) {
                _tmpAbGroupName = null;
              } else {
                _tmpAbGroupName = _cursor.getString(_cursorIndexOfAbGroupName);
              }
              _tmpSdk = new Sdk(_tmpVersion_1,_tmpAbId,_tmpAbGroupName);
            } else {
              _tmpSdk = null;
            }
            final Session _tmpSession;
            // A Session with a null id still comes back, since its startedUtcMillis column is
            // non-NULL whenever insert wrote a Session.
            if (!(_cursor.isNull(_cursorIndexOfId_3) && _cursor.isNull(_cursorIndexOfStartedUtcMillis))) {
              final String _tmpId_3;
              if (_cursor.isNull(_cursorIndexOfId_3)) {
                _tmpId_3 = null;
              } else {
                _tmpId_3 = _cursor.getString(_cursorIndexOfId_3);
              }
              final long _tmpStartedUtcMillis;
              _tmpStartedUtcMillis = _cursor.getLong(_cursorIndexOfStartedUtcMillis);
              _tmpSession = new Session(_tmpId_3,_tmpStartedUtcMillis);
            } else {
              _tmpSession = null;
            }
            final User _tmpUser;
            // User is null only when all five of its columns are NULL; registeredUtcMillis is set
            // for every User insert writes, so those come back as objects.
            if (!(_cursor.isNull(_cursorIndexOfRegisteredUtcMillis) && _cursor.isNull(_cursorIndexOfMainUserId) && _cursor.isNull(_cursorIndexOfIfa) && _cursor.isNull(_cursorIndexOfPublisherUserId) && _cursor.isNull(_cursorIndexOfRenreriaUserId))) {
              final long _tmpRegisteredUtcMillis;
              _tmpRegisteredUtcMillis = _cursor.getLong(_cursorIndexOfRegisteredUtcMillis);
              final String _tmpMainUserId;
              if (_cursor.isNull(_cursorIndexOfMainUserId)) {
                _tmpMainUserId = null;
              } else {
                _tmpMainUserId = _cursor.getString(_cursorIndexOfMainUserId);
              }
              final String _tmpIfa;
              if (_cursor.isNull(_cursorIndexOfIfa)) {
                _tmpIfa = null;
              } else {
                _tmpIfa = _cursor.getString(_cursorIndexOfIfa);
              }
              final String _tmpPublisherUserId;
              if (_cursor.isNull(_cursorIndexOfPublisherUserId)) {
                _tmpPublisherUserId = null;
              } else {
                _tmpPublisherUserId = _cursor.getString(_cursorIndexOfPublisherUserId);
              }
              final String _tmpRenreriaUserId;
              if (_cursor.isNull(_cursorIndexOfRenreriaUserId)) {
                _tmpRenreriaUserId = null;
              } else {
                _tmpRenreriaUserId = _cursor.getString(_cursorIndexOfRenreriaUserId);
              }
              _tmpUser = new User(_tmpRegisteredUtcMillis,_tmpMainUserId,_tmpIfa,_tmpPublisherUserId,_tmpRenreriaUserId);
            } else {
              _tmpUser = null;
            }
            final App _tmpApp;
            // App depends on its single column alone, so the inner NULL check always takes the
            // getString branch.
            if (!_cursor.isNull(_cursorIndexOfAppVersion)) {
              final String _tmpAppVersion;
              if (_cursor.isNull(_cursorIndexOfAppVersion)) {
                _tmpAppVersion = null;
              } else {
                _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
              }
              _tmpApp = new App(_tmpAppVersion);
            } else {
              _tmpApp = null;
            }
            // Argument order here differs from the column order; it must match the
            // NetworkResponseEvent constructor, not the table.
            _result = new NetworkResponseEvent(_tmpLatencyMillis,_tmpPriceMicroDollars,_tmpPublisher,_tmpPlacement,_tmpDevice,_tmpPrivacy,_tmpSdk,_tmpSession,_tmpUser,_tmpCountry,_tmpApp,_tmpCreatedUtc,_tmpId);
          } else {
            // No row means the table is empty, and the caller receives null.
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the query run in finally, so both happen even if
          // reading a column or building an object throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Turns a PlacementType into the text stored in placement_placementType; null maps to null so
  // the caller can bind SQL NULL.
  private String __PlacementType_enumToString(final PlacementType _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case Banner: return "Banner";
      case Interstitial: return "Interstitial";
      case Rewarded: return "Rewarded";
      case Unknown: return "Unknown";
      // A constant without a case here throws rather than storing text that stringToEnum could not
      // read back.
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Reverse of __PlacementType_enumToString: each stored name maps to its constant and null maps
  // to null.
  private PlacementType __PlacementType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "Banner": return PlacementType.Banner;
      case "Interstitial": return PlacementType.Interstitial;
      case "Rewarded": return PlacementType.Rewarded;
      case "Unknown": return PlacementType.Unknown;
      // Matching is exact and case-sensitive, so stored text such as "banner" or "" throws
      // IllegalArgumentException and the whole getLatest call fails.
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // An empty list, since the only non-primitive mapping, PlacementType, is handled by the two
  // private converters above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
