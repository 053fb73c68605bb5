/*
 * Stores and loads NetworkRequestEvent rows in a Room database. Each event's nested Publisher,
 * Placement (with its Network), Device, Privacy, Sdk, Session, User and App objects are flattened
 * into thirty prefixed columns of one table. The constructor builds two reusable statements on the
 * shared RoomDatabase: an insert adapter that writes every column in a fixed order, and a
 * delete-by-id statement. insert, getLatest and delete each wrap their work in a Callable given to
 * CoroutinesRoom.execute, so callers suspend through the passed Continuation. getLatest reverses
 * the flattening, and two private helpers convert PlacementType to and from its stored name.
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
public final class NetworkRequestEventDao_Impl implements NetworkRequestEventDao {
  // The database every statement and transaction in this class runs against; the two statement
  // holders below are created on it and stay tied to it.
  private final RoomDatabase __db;

  // Holds the insert statement for one event and binds an event's fields into it; insert uses it
  // inside its own transaction.
  private final EntityInsertionAdapter<NetworkRequestEvent> __insertionAdapterOfNetworkRequestEvent;

  // A single compiled DELETE shared across calls; each use must acquire it and release it again,
  // as delete does in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public NetworkRequestEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter's bind method must fill exactly the placeholders that createQuery declares,
    // index for index, or columns would receive each other's values.
    this.__insertionAdapterOfNetworkRequestEvent = new EntityInsertionAdapter<NetworkRequestEvent>(__db) {
      @Override
      public String createQuery() {
        // Thirty columns and thirty placeholders in the same order as bind indexes 1 to 30. The id
        // placeholder is wrapped in nullif, so an event whose id is 0 stores NULL in the id column
        // instead of 0. OR ABORT means a constraint conflict fails the statement with an exception
        // instead of replacing or skipping the row.
        return "INSERT OR ABORT INTO `NetworkRequestEvent` (`country`,`createdUtc`,`id`,`publisher_id`,`publisher_abTestPerPlacement`,`placement_id`,`placement_adUnitId`,`placement_placementType`,`placement_network_serializedName`,`placement_network_isBidNetwork`,`placement_network_version`,`device_os`,`device_osVersion`,`device_model`,`device_vendor`,`privacy_lat`,`privacy_gdpr`,`privacy_ccpa`,`privacy_coppa`,`sdk_version`,`sdk_abId`,`sdk_abGroupName`,`session_id`,`session_startedUtcMillis`,`user_registeredUtcMillis`,`user_mainUserId`,`user_ifa`,`user_publisherUserId`,`user_renreriaUserId`,`app_appVersion`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkRequestEvent value) {
        // Nullable string fields bind NULL when absent, so a missing value reads back as null, not
        // as an empty string.
        if (value.getCountry() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCountry());
        }
        stmt.bindLong(2, value.getCreatedUtc());
        // The raw id goes here; the nullif in the query turns 0 into NULL. For example, id 7 is
        // stored as 7, while id 0 is stored as NULL.
        stmt.bindLong(3, value.getId());
        // Each nested object maps to a fixed block of columns (publisher 4-5, placement 6-11,
        // device 12-15, privacy 16-19, sdk 20-22, session 23-24, user 25-29, app 30). When the
        // object is null, its whole block is bound to NULL, which getLatest later reads as an
        // absent object.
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
          stmt.bindNull(4);
          stmt.bindNull(5);
        }
        final Placement _tmpPlacement = value.getPlacement();
        if (_tmpPlacement != null) {
          // A non-null Placement always writes its int id, so its block is never all NULL. Such a
          // placement therefore always comes back as a Placement object in getLatest.
          stmt.bindLong(6, _tmpPlacement.getId());
          if (_tmpPlacement.getAdUnitId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpPlacement.getAdUnitId());
          }
          if (_tmpPlacement.getPlacementType() == null) {
            stmt.bindNull(8);
          } else {
            // Stores the enum by its constant name, for example Banner becomes the text Banner,
            // which __PlacementType_stringToEnum reverses on read.
            stmt.bindString(8, __PlacementType_enumToString(_tmpPlacement.getPlacementType()));
          }
          // Network is nested inside Placement. Its columns 9-11 are NULL either when the Network
          // itself is null or when the whole Placement is null.
          final Placement.Network _tmpNetwork = _tmpPlacement.getNetwork();
          if (_tmpNetwork != null) {
            if (_tmpNetwork.getSerializedName() == null) {
              stmt.bindNull(9);
            } else {
              stmt.bindString(9, _tmpNetwork.getSerializedName());
            }
            // Booleans are stored as integers: true becomes 1 and false becomes 0. getLatest turns
            // any non-zero value back into true.
            final int _tmp = _tmpNetwork.isBidNetwork() ? 1 : 0;
            stmt.bindLong(10, _tmp);
            if (_tmpNetwork.getVersion() == null) {
              stmt.bindNull(11);
            } else {
              stmt.bindString(11, _tmpNetwork.getVersion());
            }
          } else {
            stmt.bindNull(9);
            stmt.bindNull(10);
            stmt.bindNull(11);
          }
        } else {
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
          // All four privacy flags are primitive booleans, so a present Privacy always writes four
          // non-NULL 0/1 values. For example, lat true and gdpr false bind 1 to column 16 and 0 to
          // column 17.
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
          // The start time is a primitive long and is always bound for a present Session, so such
          // a row always rebuilds a Session on read.
          stmt.bindLong(24, _tmpSession.getStartedUtcMillis());
        } else {
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
          // The registration time is always bound for a present User, which keeps that User's
          // column block from being all NULL.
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
          stmt.bindNull(30);
        }
      }
    };
    // The id parameter is bound on each call. A row whose id matches nothing is simply not
    // deleted, and no error is raised.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM networkrequestevent WHERE id == ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final NetworkRequestEvent networkRequestEvent,
      final Continuation<? super Unit> continuation) {
    // The true flag tells Room this callable writes inside a transaction. The call returns through
    // the continuation once the insert has committed or failed.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert is wrapped in an explicit transaction. If the adapter throws, for example on
        // an ABORT conflict, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfNetworkRequestEvent.insert(networkRequestEvent);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getLatest(final Continuation<? super NetworkRequestEvent> continuation) {
    // Picks the single row with the highest id. When the table is empty, the query yields no row
    // and the method resolves to null.
    final String _sql = "SELECT * FROM networkrequestevent ORDER BY id DESC LIMIT 1";
    // The query takes no arguments, hence the count of 0. The pooled statement is returned in the
    // finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal is handed to CoroutinesRoom.execute together with the read, so that
    // cancelling the caller's coroutine can stop the read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<NetworkRequestEvent>() {
      @Override
      public NetworkRequestEvent call() throws Exception {
        // The query runs through the same database instance used for writes. The cursor is closed
        // in the finally block whether mapping succeeds or throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Every column index is looked up by name before reading. getColumnIndexOrThrow raises
          // an error if the table lacks any of the thirty columns, so the cursor is never read at
          // a guessed position.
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
          final NetworkRequestEvent _result;
          // moveToFirst returns false on an empty result, which leads to the null branch.
          // Otherwise only the first row is mapped, and the LIMIT 1 ensures there is only one.
          if (_cursor.moveToFirst()) {
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final long _tmpCreatedUtc;
            // createdUtc and the event id are read as primitives with no null check.
            _tmpCreatedUtc = _cursor.getLong(_cursorIndexOfCreatedUtc);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Publisher _tmpPublisher;
            // A nested object is rebuilt as null only when every one of its columns is NULL. A
            // Publisher whose id and abTestPerPlacement were both null therefore also reads back
            // as null, the same as a missing Publisher.
            if (_cursor.isNull(_cursorIndexOfPublisherId) && _cursor.isNull(_cursorIndexOfPublisherAbTestPerPlacement)) {
              _tmpPublisher = null;
            } else {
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
            }
            final Placement _tmpPlacement;
            // The Placement check includes the three Network columns, so a row counts as having a
            // placement if any of its six columns holds a value.
            if (_cursor.isNull(_cursorIndexOfPlacementId) && _cursor.isNull(_cursorIndexOfPlacementAdUnitId) && _cursor.isNull(_cursorIndexOfPlacementPlacementType) && _cursor.isNull(_cursorIndexOfPlacementNetworkSerializedName) && _cursor.isNull(_cursorIndexOfPlacementNetworkIsBidNetwork) && _cursor.isNull(_cursorIndexOfPlacementNetworkVersion)) {
              _tmpPlacement = null;
            } else {
              final Placement.Network _tmpNetwork;
              // Network is decided separately from Placement. A Placement can be rebuilt with a
              // null Network when columns 9-11 are all NULL.
              if (_cursor.isNull(_cursorIndexOfPlacementNetworkSerializedName) && _cursor.isNull(_cursorIndexOfPlacementNetworkIsBidNetwork) && _cursor.isNull(_cursorIndexOfPlacementNetworkVersion)) {
                _tmpNetwork = null;
              } else {
                final String _tmpSerializedName;
                if (_cursor.isNull(_cursorIndexOfPlacementNetworkSerializedName)) {
                  _tmpSerializedName = null;
                } else {
                  _tmpSerializedName = _cursor.getString(_cursorIndexOfPlacementNetworkSerializedName);
                }
                final boolean _tmpIsBidNetwork;
                final int _tmp;
                // The integer is read back as a boolean: 1 becomes true and 0 becomes false.
                _tmp = _cursor.getInt(_cursorIndexOfPlacementNetworkIsBidNetwork);
                _tmpIsBidNetwork = _tmp != 0;
                final String _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfPlacementNetworkVersion)) {
                  _tmpVersion = null;
                } else {
                  _tmpVersion = _cursor.getString(_cursorIndexOfPlacementNetworkVersion);
                }
                _tmpNetwork = new Placement.Network(_tmpSerializedName,_tmpIsBidNetwork,_tmpVersion);
              }
              final int _tmpId_2;
              _tmpId_2 = _cursor.getInt(_cursorIndexOfPlacementId);
              final String _tmpAdUnitId;
              if (_cursor.isNull(_cursorIndexOfPlacementAdUnitId)) {
                _tmpAdUnitId = null;
              } else {
                _tmpAdUnitId = _cursor.getString(_cursorIndexOfPlacementAdUnitId);
              }
              final PlacementType _tmpPlacementType;
              // The stored name goes through __PlacementType_stringToEnum, which throws for a name
              // it does not recognise. That exception leaves getLatest through the cursor's
              // finally block.
              _tmpPlacementType = __PlacementType_stringToEnum(_cursor.getString(_cursorIndexOfPlacementPlacementType));
              // The constructor's argument order (id, adUnitId, network, placementType) differs
              // from the column order, so the local values are passed by position in that order.
              _tmpPlacement = new Placement(_tmpId_2,_tmpAdUnitId,_tmpNetwork,_tmpPlacementType);
            }
            final Device _tmpDevice;
            if (_cursor.isNull(_cursorIndexOfDeviceOs) && _cursor.isNull(_cursorIndexOfDeviceOsVersion) && _cursor.isNull(_cursorIndexOfDeviceModel) && _cursor.isNull(_cursorIndexOfDeviceVendor)) {
              _tmpDevice = null;
            } else {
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
            }
            final Privacy _tmpPrivacy;
            // Because a present Privacy always stores four 0/1 values, this null branch is reached
            // only for rows written with a null Privacy.
            if (_cursor.isNull(_cursorIndexOfPrivacyLat) && _cursor.isNull(_cursorIndexOfPrivacyGdpr) && _cursor.isNull(_cursorIndexOfPrivacyCcpa) && _cursor.isNull(_cursorIndexOfPrivacyCoppa)) {
              _tmpPrivacy = null;
            } else {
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
            }
            final Sdk _tmpSdk;
            if (_cursor.isNull(_cursorIndexOfSdkVersion) && _cursor.isNull(_cursorIndexOfSdkAbId) && _cursor.isNull(_cursorIndexOfSdkAbGroupName)) {
              _tmpSdk = null;
            } else {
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
            }
            final Session _tmpSession;
            // A Session with a null id but a stored start time still counts as present, because
            // the long column is non-NULL.
            if (_cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfSessionStartedUtcMillis)) {
              _tmpSession = null;
            } else {
              final String _tmpId_3;
              if (_cursor.isNull(_cursorIndexOfSessionId)) {
                _tmpId_3 = null;
              } else {
                _tmpId_3 = _cursor.getString(_cursorIndexOfSessionId);
              }
              final long _tmpStartedUtcMillis;
              _tmpStartedUtcMillis = _cursor.getLong(_cursorIndexOfSessionStartedUtcMillis);
              _tmpSession = new Session(_tmpId_3,_tmpStartedUtcMillis);
            }
            final User _tmpUser;
            // This check covers all five user columns, so a stored registration time alone is
            // enough to rebuild a User.
            if (_cursor.isNull(_cursorIndexOfUserRegisteredUtcMillis) && _cursor.isNull(_cursorIndexOfUserMainUserId) && _cursor.isNull(_cursorIndexOfUserIfa) && _cursor.isNull(_cursorIndexOfUserPublisherUserId) && _cursor.isNull(_cursorIndexOfUserRenreriaUserId)) {
              _tmpUser = null;
            } else {
              final long _tmpRegisteredUtcMillis;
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
            }
            final App _tmpApp;
            // App has a single column, so that column alone decides whether an App is rebuilt.
            if (_cursor.isNull(_cursorIndexOfAppAppVersion)) {
              _tmpApp = null;
            } else {
              final String _tmpAppVersion;
              if (_cursor.isNull(_cursorIndexOfAppAppVersion)) {
                _tmpAppVersion = null;
              } else {
                _tmpAppVersion = _cursor.getString(_cursorIndexOfAppAppVersion);
              }
              _tmpApp = new App(_tmpAppVersion);
            }
            // The NetworkRequestEvent constructor takes the nested objects first and country, app,
            // createdUtc and id last, unlike the table's column order.
            _result = new NetworkRequestEvent(_tmpPublisher,_tmpPlacement,_tmpDevice,_tmpPrivacy,_tmpSdk,_tmpSession,_tmpUser,_tmpCountry,_tmpApp,_tmpCreatedUtc,_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final int id, final Continuation<? super Unit> continuation) {
    // Like insert, this runs as a write in a transaction through Room's coroutine helper and
    // resolves to Unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquiring the shared statement gives this call exclusive use of it until release in the
        // finally block.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          // The count of deleted rows that executeUpdateDelete returns is not used, so deleting an
          // absent id resolves the same way as deleting a present one.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction runs before release. It commits only if setTransactionSuccessful was
          // reached; otherwise the delete is rolled back.
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  // Maps each PlacementType constant to its exact name. A null value yields null, and a constant
  // missing from the switch throws IllegalArgumentException during bind, which aborts the insert
  // transaction.
  private String __PlacementType_enumToString(final PlacementType _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case Interstitial: return "Interstitial";
      case Rewarded: return "Rewarded";
      case Banner: return "Banner";
      case Unknown: return "Unknown";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // The inverse of __PlacementType_enumToString; it matches names exactly, so any other text read
  // from the column throws IllegalArgumentException. For example, the text Rewarded becomes
  // PlacementType.Rewarded, while a lowercase rewarded would throw.
  private PlacementType __PlacementType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "Interstitial": return PlacementType.Interstitial;
      case "Rewarded": return PlacementType.Rewarded;
      case "Banner": return PlacementType.Banner;
      case "Unknown": return PlacementType.Unknown;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Returns an empty list because no converter classes are needed: PlacementType is converted by
  // the two private helpers, and booleans by the 0/1 mapping.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
