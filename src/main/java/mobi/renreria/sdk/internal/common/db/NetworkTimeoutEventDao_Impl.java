/*
 * Stores and reads network timeout events in a SQLite table through Room, with each nested value
 * object (publisher, placement with its network, device, privacy, SDK, session, user and app)
 * flattened into prefixed columns of a single row. Writes go through an insertion adapter that
 * maps an event onto 32 positional parameters, and getLatest rebuilds the same object graph from
 * named cursor columns. insert, delete and getLatest each take a Continuation and run their SQL
 * through CoroutinesRoom.execute on the one RoomDatabase held by the instance. Placement types are
 * stored as enum constant names and turned back into constants by two private switch methods.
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
public final class NetworkTimeoutEventDao_Impl implements NetworkTimeoutEventDao {
  // Database that every statement, query and transaction in this class runs against.
  private final RoomDatabase __db;

  // Compiles the INSERT once and reuses it. Each call binds a fresh event onto it, so insert only
  // has to supply the value.
  private final EntityInsertionAdapter<NetworkTimeoutEvent> __insertionAdapterOfNetworkTimeoutEvent;

  // Shared DELETE statement. Only one caller may hold it at a time, between acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Builds both statement holders up front. They compile their SQL lazily against the given
  // database, so construction runs no SQL.
  public NetworkTimeoutEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNetworkTimeoutEvent = new EntityInsertionAdapter<NetworkTimeoutEvent>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the parameter positions used in bind: position 5 is id, and each
        // embedded group follows in a fixed order. The id slot is wrapped in nullif, so an id of 0
        // is inserted as NULL and any other value is inserted as given. With INSERT OR ABORT, a
        // constraint conflict fails the statement and throws instead of replacing the row.
        return "INSERT OR ABORT INTO `NetworkTimeoutEvent` (`priceMicroDollars`,`country`,`networkTimeoutMillis`,`createdUtc`,`id`,`publisher_id`,`publisher_abTestPerPlacement`,`placement_id`,`placement_adUnitId`,`placement_placementType`,`placement_network_serializedName`,`placement_network_isBidNetwork`,`placement_network_version`,`device_os`,`device_osVersion`,`device_model`,`device_vendor`,`privacy_lat`,`privacy_gdpr`,`privacy_ccpa`,`privacy_coppa`,`sdk_version`,`sdk_abId`,`sdk_abGroupName`,`session_id`,`session_startedUtcMillis`,`user_registeredUtcMillis`,`user_mainUserId`,`user_ifa`,`user_publisherUserId`,`user_renreriaUserId`,`app_appVersion`) VALUES (?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkTimeoutEvent value) {
        // Binds all 32 positions on every call. A null nested object still binds NULL into each of
        // its columns, so no value left over from a previous event can stay on the reused
        // statement.
        stmt.bindLong(1, value.getPriceMicroDollars());
        if (value.getCountry() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCountry());
        }
        stmt.bindLong(3, value.getNetworkTimeoutMillis());
        stmt.bindLong(4, value.getCreatedUtc());
        // Passed through unchanged. The nullif in the SQL turns 0 into NULL, for example an event
        // built with id 0.
        stmt.bindLong(5, value.getId());
        // A null publisher and a publisher whose fields are both null bind the same two NULLs.
        // getLatest therefore reads either case back as a null publisher.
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
          // Placement id is a primitive and is always bound when the placement exists. A NULL
          // placement_id therefore means the placement itself was null.
          stmt.bindLong(8, _tmpPlacement.getId());
          if (_tmpPlacement.getAdUnitId() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpPlacement.getAdUnitId());
          }
          final String _tmp;
          // Stored as the constant's name, for example Rewarded becomes "Rewarded". A null type
          // binds NULL, and a constant outside the four known names throws before any row is
          // written.
          _tmp = __PlacementType_enumToString(_tmpPlacement.getPlacementType());
          if (_tmp == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmp);
          }
          final Placement.Network _tmpNetwork = _tmpPlacement.getNetwork();
          if (_tmpNetwork != null) {
            if (_tmpNetwork.getSerializedName() == null) {
              stmt.bindNull(11);
            } else {
              stmt.bindString(11, _tmpNetwork.getSerializedName());
            }
            final int _tmp_1;
            // SQLite has no boolean type, so true is stored as 1 and false as 0. getLatest reads
            // any non-zero value back as true.
            _tmp_1 = _tmpNetwork.isBidNetwork() ? 1 : 0;
            stmt.bindLong(12, _tmp_1);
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
          // A missing placement also nulls its network columns 11 to 13. This keeps the
          // placement's six columns all NULL, which is the test getLatest uses to restore a null
          // placement.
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
          final int _tmp_2;
          // Each of the four flags is stored as 1 or 0 when a privacy object exists. All four are
          // NULL only when it is absent.
          _tmp_2 = _tmpPrivacy.getLat() ? 1 : 0;
          stmt.bindLong(18, _tmp_2);
          final int _tmp_3;
          _tmp_3 = _tmpPrivacy.getGdpr() ? 1 : 0;
          stmt.bindLong(19, _tmp_3);
          final int _tmp_4;
          _tmp_4 = _tmpPrivacy.getCcpa() ? 1 : 0;
          stmt.bindLong(20, _tmp_4);
          final int _tmp_5;
          _tmp_5 = _tmpPrivacy.getCoppa() ? 1 : 0;
          stmt.bindLong(21, _tmp_5);
        } else {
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
          // Start time is a primitive long, so any existing session always writes a number here,
          // even when its id is null.
          stmt.bindLong(26, _tmpSession.getStartedUtcMillis());
        } else {
          stmt.bindNull(25);
          stmt.bindNull(26);
        }
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
          // Registration time is a primitive. A present user always writes this column, which
          // means the user reads back as non-null.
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
    // Deletes by exact id. The single parameter is bound anew for each call.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM networktimeoutevent WHERE id == ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final NetworkTimeoutEvent networkTimeoutEvent,
      final Continuation<? super Unit> continuation) {
    // The true flag runs the callable in a transaction context. The Object returned is either Unit
    // or the coroutine-suspended marker, as for any suspend function called from Java.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Wraps the single insert in a transaction. If the insert throws, for example on a
        // conflict under OR ABORT, setTransactionSuccessful is skipped and endTransaction rolls
        // the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfNetworkTimeoutEvent.insert(networkTimeoutEvent);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Always ends the transaction, even after an exception, so the database lock is
          // released.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquires the shared statement and binds the id before the transaction begins. Deleting
        // an id with no row changes nothing and raises no error.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Releases the statement only after the transaction ends, in the finally block, so
          // another delete can reuse it even when this one fails.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getLatest(final Continuation<? super NetworkTimeoutEvent> continuation) {
    // The most recent event is taken to be the one with the highest id, not the latest createdUtc.
    // LIMIT 1 yields at most one row.
    final String _sql = "SELECT * FROM networktimeoutevent ORDER BY id DESC LIMIT 1";
    // Takes a query object from Room's pool with zero bind arguments. It must be released once the
    // read is done, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the calling coroutine also cancel the running SQLite query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means the read needs no transaction. The cursor is opened and closed entirely
    // inside call.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<NetworkTimeoutEvent>() {
      @Override
      public NetworkTimeoutEvent call() throws Exception {
        // The false argument skips Room's cursor copying, so the cursor reads straight from the
        // query result.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before reading the row. A missing column
          // throws at this point rather than reading the wrong field.
          final int _cursorIndexOfPriceMicroDollars = CursorUtil.getColumnIndexOrThrow(_cursor, "priceMicroDollars");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfNetworkTimeoutMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "networkTimeoutMillis");
          final int _cursorIndexOfCreatedUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "createdUtc");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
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
          final NetworkTimeoutEvent _result;
          // An empty table leaves moveToFirst false, and the method then returns null instead of
          // throwing.
          if(_cursor.moveToFirst()) {
            final long _tmpPriceMicroDollars;
            _tmpPriceMicroDollars = _cursor.getLong(_cursorIndexOfPriceMicroDollars);
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final long _tmpNetworkTimeoutMillis;
            _tmpNetworkTimeoutMillis = _cursor.getLong(_cursorIndexOfNetworkTimeoutMillis);
            final long _tmpCreatedUtc;
            _tmpCreatedUtc = _cursor.getLong(_cursorIndexOfCreatedUtc);
            final int _tmpId;
            // Reads the row id back as an int, matching the int id that delete accepts.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Publisher _tmpPublisher;
            // Each embedded object is rebuilt only when at least one of its columns is non-NULL.
            // If both publisher columns are NULL the publisher is null, and if only publisher_id
            // is set the publisher is built with a null abTestPerPlacement.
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
            }  else  {
              _tmpPublisher = null;
            }
            final Placement _tmpPlacement;
            // The placement test spans all six placement and network columns, so a placement with
            // only network data still produces a Placement object.
            if (!(_cursor.isNull(_cursorIndexOfId_2) && _cursor.isNull(_cursorIndexOfAdUnitId) && _cursor.isNull(_cursorIndexOfPlacementType) && _cursor.isNull(_cursorIndexOfSerializedName) && _cursor.isNull(_cursorIndexOfIsBidNetwork) && _cursor.isNull(_cursorIndexOfVersion))) {
              final int _tmpId_2;
              _tmpId_2 = _cursor.getInt(_cursorIndexOfId_2);
              final String _tmpAdUnitId;
              if (_cursor.isNull(_cursorIndexOfAdUnitId)) {
                _tmpAdUnitId = null;
              } else {
                _tmpAdUnitId = _cursor.getString(_cursorIndexOfAdUnitId);
              }
              final PlacementType _tmpPlacementType;
              // The stored type name goes through the enum converter, which throws on any name
              // other than the four known ones.
              _tmpPlacementType = __PlacementType_stringToEnum(_cursor.getString(_cursorIndexOfPlacementType));
              final Placement.Network _tmpNetwork;
              // Network is restored separately inside placement. It is null when its three columns
              // are all NULL, matching the three NULLs bound for a missing network.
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
                // Rebuilds the boolean from the stored integer: 0 gives false and 1 gives true.
                _tmpIsBidNetwork = _tmp != 0;
                final String _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                  _tmpVersion = null;
                } else {
                  _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                }
                _tmpNetwork = new Placement.Network(_tmpSerializedName,_tmpIsBidNetwork,_tmpVersion);
              }  else  {
                _tmpNetwork = null;
              }
              _tmpPlacement = new Placement(_tmpId_2,_tmpAdUnitId,_tmpNetwork,_tmpPlacementType);
            }  else  {
              _tmpPlacement = null;
            }
            final Device _tmpDevice;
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
            }  else  {
              _tmpDevice = null;
            }
            final Privacy _tmpPrivacy;
            // A privacy object exists only when at least one flag column is non-NULL. Each flag is
            // then true for any non-zero value.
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
            }  else  {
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
            }  else  {
              _tmpSdk = null;
            }
            final Session _tmpSession;
            // A session is built when either the session id or the start time column holds a
            // value.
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
            }  else  {
              _tmpSession = null;
            }
            final User _tmpUser;
            // Any non-NULL user column produces a User. registeredUtcMillis is always written for
            // a present user, so a stored user is never read back as null.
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
            }  else  {
              _tmpUser = null;
            }
            final App _tmpApp;
            // App has one column, so the App is null exactly when app_appVersion is NULL.
            if (!(_cursor.isNull(_cursorIndexOfAppVersion))) {
              final String _tmpAppVersion;
              if (_cursor.isNull(_cursorIndexOfAppVersion)) {
                _tmpAppVersion = null;
              } else {
                _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
              }
              _tmpApp = new App(_tmpAppVersion);
            }  else  {
              _tmpApp = null;
            }
            // The argument order follows the entity's constructor, not the column order, with the
            // id passed last.
            _result = new NetworkTimeoutEvent(_tmpPriceMicroDollars,_tmpPublisher,_tmpPlacement,_tmpDevice,_tmpPrivacy,_tmpSdk,_tmpSession,_tmpUser,_tmpCountry,_tmpNetworkTimeoutMillis,_tmpApp,_tmpCreatedUtc,_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor and returns the query object to the pool on every path, including
          // when the enum conversion throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Maps a placement type to the text stored in the placement_placementType column. It is the
  // inverse of the converter below.
  private String __PlacementType_enumToString(final PlacementType _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case Unknown: return "Unknown";
        case Banner: return "Banner";
        case Rewarded: return "Rewarded";
        case Interstitial: return "Interstitial";
        // Covers any constant that has no case above. The write then fails with an exception
        // rather than storing an unreadable name.
        default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  // Lookup is exact and case-sensitive: "Banner" gives Banner, while "banner" throws
  // IllegalArgumentException. A NULL column gives a null type.
  private PlacementType __PlacementType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else  {
      switch (_value) {
        case "Unknown": return PlacementType.Unknown;
        case "Banner": return PlacementType.Banner;
        case "Rewarded": return PlacementType.Rewarded;
        case "Interstitial": return PlacementType.Interstitial;
        default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  // Returns an empty list because the enum mapping is handled by the private methods above, so
  // Room needs no external type converters for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
