/*
 * Stores click events in an SQLite table through Room and reads them back, flattening each
 * ClickEvent and its nested publisher, placement, network, device, privacy, sdk, session, user and
 * app objects into 30 prefixed columns. The insertion adapter's bind method writes those columns
 * by position, and getLatest rebuilds the object graph from the same column names, so both sides
 * must agree on names, order and null handling. The insert, delete and getLatest operations all go
 * through CoroutinesRoom.execute with a Continuation, so callers see them as suspending calls, and
 * the two writes run inside a database transaction. PlacementType values are stored as text by a
 * pair of private switch helpers that have to stay in step with each other.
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

/**
 * Implements ClickEventDao over one RoomDatabase; the insert adapter and the delete statement are
 * built once in the constructor and reused by every later call on this instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClickEventDao_Impl implements ClickEventDao {
  // Database that every operation uses for its transactions, statements and queries.
  private final RoomDatabase __db;

  // Holds the INSERT SQL and the mapping from a ClickEvent to its 30 bind positions; insert calls
  // go through it.
  private final EntityInsertionAdapter<ClickEvent> __insertionAdapterOfClickEvent;

  // Delete statement shared across delete calls; each use must pair acquire with release so the
  // same compiled statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Only supplies SQL text and binding logic to the adapter and the shared statement; nothing is
  // read from or written to the database until one of the DAO methods runs.
  public ClickEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClickEvent = new EntityInsertionAdapter<ClickEvent>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint conflict, such as a duplicate key, fail the statement
        // and throw instead of replacing the row. The id placeholder is wrapped in nullif(?, 0),
        // so a bound id of 0 is stored as NULL while any other id, say 7, is stored as is; where
        // id is an INTEGER PRIMARY KEY, SQLite then assigns the key itself. The 30 placeholders
        // follow the column list, which fixes the bind indexes used below.
        return "INSERT OR ABORT INTO `ClickEvent` (`country`,`createdUtc`,`id`,`publisher_id`,`publisher_abTestPerPlacement`,`placement_id`,`placement_adUnitId`,`placement_placementType`,`placement_network_serializedName`,`placement_network_isBidNetwork`,`placement_network_version`,`device_os`,`device_osVersion`,`device_model`,`device_vendor`,`privacy_lat`,`privacy_gdpr`,`privacy_ccpa`,`privacy_coppa`,`sdk_version`,`sdk_abId`,`sdk_abGroupName`,`session_id`,`session_startedUtcMillis`,`user_registeredUtcMillis`,`user_mainUserId`,`user_ifa`,`user_publisherUserId`,`user_renreriaUserId`,`app_appVersion`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds every index from 1 to 30 on each call, strings as text or NULL, booleans as 1 or 0,
      // and primitive numbers as longs. When a nested object is null, all of its columns are bound
      // NULL, so a reused statement never keeps a value left over from the previous event.
      @Override
      public void bind(SupportSQLiteStatement stmt, ClickEvent value) {
        if (value.getCountry() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCountry());
        }
        stmt.bindLong(2, value.getCreatedUtc());
        // The id is a primitive int, so it is never NULL here; the nullif in the SQL is what turns
        // the default 0 into NULL.
        stmt.bindLong(3, value.getId());
        final Publisher _tmpPublisher = value.getPublisher();
        if (_tmpPublisher != null) {
          if (_tmpPublisher.getId() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpPublisher.getId());
          }
          if (_tmpPublisher.getAbTestPerPlacement() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpPublisher.getAbTestPerPlacement());
          }
        } else {
          // A missing publisher writes NULL to both of its columns; getLatest treats that pair as
          // an absent publisher, so a null publisher reads back as null.
          stmt.bindNull(4);
          stmt.bindNull(5);
        }
        final Placement _tmpPlacement = value.getPlacement();
        if (_tmpPlacement != null) {
          // Placement id is a primitive and is always bound when a placement exists, so a present
          // placement never has a NULL id column.
          stmt.bindLong(6, _tmpPlacement.getId());
          if (_tmpPlacement.getAdUnitId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpPlacement.getAdUnitId());
          }
          if (_tmpPlacement.getPlacementType() == null) {
            stmt.bindNull(8);
          } else {
            // The enum is stored as its name through the helper, for example Rewarded becomes the
            // text "Rewarded".
            stmt.bindString(8, __PlacementType_enumToString(_tmpPlacement.getPlacementType()));
          }
          final Placement.Network _tmpNetwork = _tmpPlacement.getNetwork();
          if (_tmpNetwork != null) {
            if (_tmpNetwork.getSerializedName() == null) {
              stmt.bindNull(9);
            } else {
              stmt.bindString(9, _tmpNetwork.getSerializedName());
            }
            // Stored as 1 for true and 0 for false; getLatest turns any nonzero value back into
            // true.
            final int _tmp = _tmpNetwork.isBidNetwork() ? 1 : 0;
            stmt.bindLong(10, _tmp);
            if (_tmpNetwork.getVersion() == null) {
              stmt.bindNull(11);
            } else {
              stmt.bindString(11, _tmpNetwork.getVersion());
            }
          } else {
            // A placement without a network keeps its own columns 6 to 8 but writes NULL to the
            // three network columns, which is the pattern getLatest reads back as a null network.
            stmt.bindNull(9);
            stmt.bindNull(10);
            stmt.bindNull(11);
          }
        } else {
          // With no placement, its network columns are cleared too, because the network is only
          // reachable through the placement.
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
        final Device _tmpDevice = value.getDevice();
        if (_tmpDevice != null) {
          if (_tmpDevice.getOs() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpDevice.getOs());
          }
          if (_tmpDevice.getOsVersion() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpDevice.getOsVersion());
          }
          if (_tmpDevice.getModel() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpDevice.getModel());
          }
          if (_tmpDevice.getVendor() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpDevice.getVendor());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
        final Privacy _tmpPrivacy = value.getPrivacy();
        if (_tmpPrivacy != null) {
          // Each privacy flag becomes 1 or 0. Only an absent Privacy produces NULLs, so on
          // reading, four stored zeros still give a Privacy with all flags false, not a null one.
          final int _tmp_1 = _tmpPrivacy.getLat() ? 1 : 0;
          stmt.bindLong(16, _tmp_1);
          final int _tmp_2 = _tmpPrivacy.getGdpr() ? 1 : 0;
          stmt.bindLong(17, _tmp_2);
          final int _tmp_3 = _tmpPrivacy.getCcpa() ? 1 : 0;
          stmt.bindLong(18, _tmp_3);
          final int _tmp_4 = _tmpPrivacy.getCoppa() ? 1 : 0;
          stmt.bindLong(19, _tmp_4);
        } else {
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
        final Sdk _tmpSdk = value.getSdk();
        if (_tmpSdk != null) {
          if (_tmpSdk.getVersion() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpSdk.getVersion());
          }
          if (_tmpSdk.getAbId() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpSdk.getAbId());
          }
          if (_tmpSdk.getAbGroupName() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpSdk.getAbGroupName());
          }
        } else {
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
        }
        final Session _tmpSession = value.getSession();
        if (_tmpSession != null) {
          if (_tmpSession.getId() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpSession.getId());
          }
          // Session start time is a primitive long and is bound even when the session id is null.
          stmt.bindLong(24, _tmpSession.getStartedUtcMillis());
        } else {
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
          // Registration time is a primitive long, so a present user always has a non-NULL value
          // in this column.
          stmt.bindLong(25, _tmpUser.getRegisteredUtcMillis());
          if (_tmpUser.getMainUserId() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpUser.getMainUserId());
          }
          if (_tmpUser.getIfa() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpUser.getIfa());
          }
          if (_tmpUser.getPublisherUserId() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpUser.getPublisherUserId());
          }
          if (_tmpUser.getRenreriaUserId() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpUser.getRenreriaUserId());
          }
        } else {
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
        }
        final App _tmpApp = value.getApp();
        if (_tmpApp != null) {
          if (_tmpApp.getAppVersion() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpApp.getAppVersion());
          }
        } else {
          // Column 30 is the only column for App, so an App whose version is null writes the same
          // NULL as a missing App.
          stmt.bindNull(30);
        }
      }
    };
    // Deletes by key; the single placeholder is bound with the id each time the statement is
    // acquired.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM clickevent WHERE id == ?";
        return _query;
      }
    };
  }

  // Maps each PlacementType constant to its exact name and returns null for null. The default
  // branch throws IllegalArgumentException, so a constant added to PlacementType without a case
  // here makes insert fail for events that use it.
  private String __PlacementType_enumToString(final PlacementType _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case Banner:
      return "Banner";
      case Interstitial:
      return "Interstitial";
      case Rewarded:
      return "Rewarded";
      case Unknown:
      return "Unknown";
      default:
      throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Inverse of the enum-to-string helper and case-sensitive: "Banner" maps to Banner, while text
  // such as "banner" or any name not listed throws IllegalArgumentException and makes getLatest
  // fail. Null maps to null.
  private PlacementType __PlacementType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "Banner":
      return PlacementType.Banner;
      case "Interstitial":
      return PlacementType.Interstitial;
      case "Rewarded":
      return PlacementType.Rewarded;
      case "Unknown":
      return PlacementType.Unknown;
      default:
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Runs the insert through CoroutinesRoom.execute with the in-transaction flag set; the Object
  // return value is the suspending-call result, and the continuation resumes with Unit once the
  // row is written or with the exception if it fails.
  @Override
  public Object insert(final ClickEvent clickEvent, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If the adapter throws, for example on an aborted conflict, setTransactionSuccessful is
        // skipped and endTransaction in the finally block rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfClickEvent.insert(clickEvent);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes the row with the given id. The affected-row count from executeUpdateDelete is
  // discarded, so an id that matches no row completes normally with Unit.
  @Override
  public Object delete(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction begins and released in the finally
        // block, so it goes back to the shared holder even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // The int id is widened to long for binding; position 1 is the only placeholder in the
        // DELETE.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns the row with the highest id, rebuilt as a ClickEvent, or null when the table is empty.
  // The read runs outside a transaction, and a cancellation signal is created for the coroutine
  // call.
  @Override
  public Object getLatest(final Continuation<? super ClickEvent> continuation) {
    // Latest means the largest id, not the largest createdUtc; LIMIT 1 keeps at most one row in
    // the cursor.
    final String _sql = "SELECT * FROM clickevent ORDER BY id DESC LIMIT 1";
    // Zero arguments are declared because the query has no placeholders; the statement is released
    // in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ClickEvent>() {
      @Override
      public ClickEvent call() throws Exception {
        // The cursor must be closed on every path, which the finally block guarantees even when
        // mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name rather than assumed from SELECT *, so the
          // table's physical column order does not matter; a missing column throws here before any
          // row is read.
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfCreatedUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "createdUtc");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPublisherId = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher_id");
          final int _cursorIndexOfPublisherAbTestPerPlacement = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher_abTestPerPlacement");
          final int _cursorIndexOfPlacementId = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_id");
          final int _cursorIndexOfPlacementAdUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_adUnitId");
          final int _cursorIndexOfPlacementPlacementType = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_placementType");
          final int _cursorIndexOfPlacementNetworkSerializedName = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_network_serializedName");
          final int _cursorIndexOfPlacementNetworkIsBidNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_network_isBidNetwork");
          final int _cursorIndexOfPlacementNetworkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_network_version");
          final int _cursorIndexOfDeviceOs = CursorUtil.getColumnIndexOrThrow(_cursor, "device_os");
          final int _cursorIndexOfDeviceOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "device_osVersion");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "device_model");
          final int _cursorIndexOfDeviceVendor = CursorUtil.getColumnIndexOrThrow(_cursor, "device_vendor");
          final int _cursorIndexOfPrivacyLat = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_lat");
          final int _cursorIndexOfPrivacyGdpr = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_gdpr");
          final int _cursorIndexOfPrivacyCcpa = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_ccpa");
          final int _cursorIndexOfPrivacyCoppa = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_coppa");
          final int _cursorIndexOfSdkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_version");
          final int _cursorIndexOfSdkAbId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_abId");
          final int _cursorIndexOfSdkAbGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_abGroupName");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfSessionStartedUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "session_startedUtcMillis");
          final int _cursorIndexOfUserRegisteredUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "user_registeredUtcMillis");
          final int _cursorIndexOfUserMainUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_mainUserId");
          final int _cursorIndexOfUserIfa = CursorUtil.getColumnIndexOrThrow(_cursor, "user_ifa");
          final int _cursorIndexOfUserPublisherUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_publisherUserId");
          final int _cursorIndexOfUserRenreriaUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_renreriaUserId");
          final int _cursorIndexOfAppAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_appVersion");
          final ClickEvent _result;
          // moveToFirst returns false only when the query returned no rows, which is how an empty
          // table becomes a null result.
          if(_cursor.moveToFirst()) {
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final long _tmpCreatedUtc;
            _tmpCreatedUtc = _cursor.getLong(_cursorIndexOfCreatedUtc);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Publisher _tmpPublisher;
            // A Publisher is built when at least one of its two columns is non-NULL. If both are
            // NULL the publisher is null, matching what bind writes for a missing publisher; a
            // Publisher whose two fields were both null also reads back as null.
            if (! (_cursor.isNull(_cursorIndexOfPublisherId) && _cursor.isNull(_cursorIndexOfPublisherAbTestPerPlacement))) {
              final String _tmpId_1;
              if (_cursor.isNull(_cursorIndexOfPublisherId)) {
                _tmpId_1 = null;
              } else {
                _tmpId_1 = _cursor.getString(_cursorIndexOfPublisherId);
              }
              final String _tmpAbTestPerPlacement;
              if (_cursor.isNull(_cursorIndexOfPublisherAbTestPerPlacement)) {
                _tmpAbTestPerPlacement = null;
              } else {
                _tmpAbTestPerPlacement = _cursor.getString(_cursorIndexOfPublisherAbTestPerPlacement);
              }
              _tmpPublisher = new Publisher(_tmpId_1,_tmpAbTestPerPlacement);
            }  else  {
              _tmpPublisher = null;
            }
            final Placement _tmpPlacement;
            // A Placement is rebuilt when any of its six columns, including the three network
            // columns, holds a value; since a present placement always writes its id, only an
            // absent placement leaves all six NULL.
            if (! (_cursor.isNull(_cursorIndexOfPlacementId) && _cursor.isNull(_cursorIndexOfPlacementAdUnitId) && _cursor.isNull(_cursorIndexOfPlacementPlacementType) && _cursor.isNull(_cursorIndexOfPlacementNetworkSerializedName) && _cursor.isNull(_cursorIndexOfPlacementNetworkIsBidNetwork) && _cursor.isNull(_cursorIndexOfPlacementNetworkVersion))) {
              final int _tmpId_2;
              _tmpId_2 = _cursor.getInt(_cursorIndexOfPlacementId);
              final String _tmpAdUnitId;
              if (_cursor.isNull(_cursorIndexOfPlacementAdUnitId)) {
                _tmpAdUnitId = null;
              } else {
                _tmpAdUnitId = _cursor.getString(_cursorIndexOfPlacementAdUnitId);
              }
              final PlacementType _tmpPlacementType;
              _tmpPlacementType = __PlacementType_stringToEnum(_cursor.getString(_cursorIndexOfPlacementPlacementType));
              final Placement.Network _tmpNetwork;
              // The network test looks only at columns 9 to 11. For example, a row with a
              // placement id of 5 and those three columns NULL yields a Placement with a null
              // network, as written for a placement without one.
              if (! (_cursor.isNull(_cursorIndexOfPlacementNetworkSerializedName) && _cursor.isNull(_cursorIndexOfPlacementNetworkIsBidNetwork) && _cursor.isNull(_cursorIndexOfPlacementNetworkVersion))) {
                final String _tmpSerializedName;
                if (_cursor.isNull(_cursorIndexOfPlacementNetworkSerializedName)) {
                  _tmpSerializedName = null;
                } else {
                  _tmpSerializedName = _cursor.getString(_cursorIndexOfPlacementNetworkSerializedName);
                }
                final boolean _tmpIsBidNetwork;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfPlacementNetworkIsBidNetwork);
                // Any nonzero stored value counts as true, so 1 gives true and 0 gives false.
                _tmpIsBidNetwork = _tmp != 0;
                final String _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfPlacementNetworkVersion)) {
                  _tmpVersion = null;
                } else {
                  _tmpVersion = _cursor.getString(_cursorIndexOfPlacementNetworkVersion);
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
            if (! (_cursor.isNull(_cursorIndexOfDeviceOs) && _cursor.isNull(_cursorIndexOfDeviceOsVersion) && _cursor.isNull(_cursorIndexOfDeviceModel) && _cursor.isNull(_cursorIndexOfDeviceVendor))) {
              final String _tmpOs;
              if (_cursor.isNull(_cursorIndexOfDeviceOs)) {
                _tmpOs = null;
              } else {
                _tmpOs = _cursor.getString(_cursorIndexOfDeviceOs);
              }
              final String _tmpOsVersion;
              if (_cursor.isNull(_cursorIndexOfDeviceOsVersion)) {
                _tmpOsVersion = null;
              } else {
                _tmpOsVersion = _cursor.getString(_cursorIndexOfDeviceOsVersion);
              }
              final String _tmpModel;
              if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
                _tmpModel = null;
              } else {
                _tmpModel = _cursor.getString(_cursorIndexOfDeviceModel);
              }
              final String _tmpVendor;
              if (_cursor.isNull(_cursorIndexOfDeviceVendor)) {
                _tmpVendor = null;
              } else {
                _tmpVendor = _cursor.getString(_cursorIndexOfDeviceVendor);
              }
              _tmpDevice = new Device(_tmpOs,_tmpOsVersion,_tmpModel,_tmpVendor);
            }  else  {
              _tmpDevice = null;
            }
            final Privacy _tmpPrivacy;
            // Privacy is null only when all four flag columns are NULL; stored zeros are values,
            // so Privacy(false, false, false, false) survives the round trip.
            if (! (_cursor.isNull(_cursorIndexOfPrivacyLat) && _cursor.isNull(_cursorIndexOfPrivacyGdpr) && _cursor.isNull(_cursorIndexOfPrivacyCcpa) && _cursor.isNull(_cursorIndexOfPrivacyCoppa))) {
              final boolean _tmpLat;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfPrivacyLat);
              _tmpLat = _tmp_1 != 0;
              final boolean _tmpGdpr;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfPrivacyGdpr);
              _tmpGdpr = _tmp_2 != 0;
              final boolean _tmpCcpa;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfPrivacyCcpa);
              _tmpCcpa = _tmp_3 != 0;
              final boolean _tmpCoppa;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfPrivacyCoppa);
              _tmpCoppa = _tmp_4 != 0;
              _tmpPrivacy = new Privacy(_tmpLat,_tmpGdpr,_tmpCcpa,_tmpCoppa);
            }  else  {
              _tmpPrivacy = null;
            }
            final Sdk _tmpSdk;
            if (! (_cursor.isNull(_cursorIndexOfSdkVersion) && _cursor.isNull(_cursorIndexOfSdkAbId) && _cursor.isNull(_cursorIndexOfSdkAbGroupName))) {
              final String _tmpVersion_1;
              if (_cursor.isNull(_cursorIndexOfSdkVersion)) {
                _tmpVersion_1 = null;
              } else {
                _tmpVersion_1 = _cursor.getString(_cursorIndexOfSdkVersion);
              }
              final String _tmpAbId;
              if (_cursor.isNull(_cursorIndexOfSdkAbId)) {
                _tmpAbId = null;
              } else {
                _tmpAbId = _cursor.getString(_cursorIndexOfSdkAbId);
              }
              final String _tmpAbGroupName;
              if (_cursor.isNull(_cursorIndexOfSdkAbGroupName)) {
                _tmpAbGroupName = null;
              } else {
                _tmpAbGroupName = _cursor.getString(_cursorIndexOfSdkAbGroupName);
              }
              _tmpSdk = new Sdk(_tmpVersion_1,_tmpAbId,_tmpAbGroupName);
            }  else  {
              _tmpSdk = null;
            }
            final Session _tmpSession;
            if (! (_cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfSessionStartedUtcMillis))) {
              final String _tmpId_3;
              if (_cursor.isNull(_cursorIndexOfSessionId)) {
                _tmpId_3 = null;
              } else {
                _tmpId_3 = _cursor.getString(_cursorIndexOfSessionId);
              }
              final long _tmpStartedUtcMillis;
              // Read as a primitive long, the same way bind wrote it.
              _tmpStartedUtcMillis = _cursor.getLong(_cursorIndexOfSessionStartedUtcMillis);
              _tmpSession = new Session(_tmpId_3,_tmpStartedUtcMillis);
            }  else  {
              _tmpSession = null;
            }
            final User _tmpUser;
            if (! (_cursor.isNull(_cursorIndexOfUserRegisteredUtcMillis) && _cursor.isNull(_cursorIndexOfUserMainUserId) && _cursor.isNull(_cursorIndexOfUserIfa) && _cursor.isNull(_cursorIndexOfUserPublisherUserId) && _cursor.isNull(_cursorIndexOfUserRenreriaUserId))) {
              final long _tmpRegisteredUtcMillis;
              // Read as a primitive long, the same way bind wrote it for a present user.
              _tmpRegisteredUtcMillis = _cursor.getLong(_cursorIndexOfUserRegisteredUtcMillis);
              final String _tmpMainUserId;
              if (_cursor.isNull(_cursorIndexOfUserMainUserId)) {
                _tmpMainUserId = null;
              } else {
                _tmpMainUserId = _cursor.getString(_cursorIndexOfUserMainUserId);
              }
              final String _tmpIfa;
              if (_cursor.isNull(_cursorIndexOfUserIfa)) {
                _tmpIfa = null;
              } else {
                _tmpIfa = _cursor.getString(_cursorIndexOfUserIfa);
              }
              final String _tmpPublisherUserId;
              if (_cursor.isNull(_cursorIndexOfUserPublisherUserId)) {
                _tmpPublisherUserId = null;
              } else {
                _tmpPublisherUserId = _cursor.getString(_cursorIndexOfUserPublisherUserId);
              }
              final String _tmpRenreriaUserId;
              if (_cursor.isNull(_cursorIndexOfUserRenreriaUserId)) {
                _tmpRenreriaUserId = null;
              } else {
                _tmpRenreriaUserId = _cursor.getString(_cursorIndexOfUserRenreriaUserId);
              }
              _tmpUser = new User(_tmpRegisteredUtcMillis,_tmpMainUserId,_tmpIfa,_tmpPublisherUserId,_tmpRenreriaUserId);
            }  else  {
              _tmpUser = null;
            }
            final App _tmpApp;
            // App depends on the single app_appVersion column, so an App is returned only when
            // that column holds text.
            if (! (_cursor.isNull(_cursorIndexOfAppAppVersion))) {
              final String _tmpAppVersion;
              if (_cursor.isNull(_cursorIndexOfAppAppVersion)) {
                _tmpAppVersion = null;
              } else {
                _tmpAppVersion = _cursor.getString(_cursorIndexOfAppAppVersion);
              }
              _tmpApp = new App(_tmpAppVersion);
            }  else  {
              _tmpApp = null;
            }
            // The ClickEvent constructor takes the nested objects first, then country, app,
            // createdUtc and id last, which is not the column order; any change to that
            // constructor's parameters must be matched here.
            _result = new ClickEvent(_tmpPublisher,_tmpPlacement,_tmpDevice,_tmpPrivacy,_tmpSdk,_tmpSession,_tmpUser,_tmpCountry,_tmpApp,_tmpCreatedUtc,_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and then releasing the query statement returns it to Room's shared
          // pool, so neither may be used after this point.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // No type converters are required because the only non-primitive column type, PlacementType, is
  // handled by the private helpers in this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
