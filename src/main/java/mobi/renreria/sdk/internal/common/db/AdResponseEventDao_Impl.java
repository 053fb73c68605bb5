/*
 * Stores, deletes and reads back ad-response events in a Room-managed SQLite table named
 * AdResponseEvent. Each event and its nested objects (publisher, placement with its network,
 * device, privacy flags, SDK, session, user, app) are spread across 31 flat columns, each nested
 * field in a column named by prefix, such as placement_network_version. The insertion adapter
 * binds those columns when a row is written, and getLatest rebuilds the nested objects from a
 * cursor when it is read. Every public operation runs on a background executor through
 * CoroutinesRoom.execute and is exposed as a suspending call that takes a Continuation. The
 * PlacementType helpers turn the enum into its name string and back again.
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

@SuppressWarnings("unchecked")
public final class AdResponseEventDao_Impl implements AdResponseEventDao {
  /**
   * The database that owns the table; every statement and transaction below is run against it.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT statement for one event, so insert() only has to hand it the
   * object.
   */
  private final EntityInsertionAdapter<AdResponseEvent> __insertionAdapterOfAdResponseEvent;

  /**
   * A compiled DELETE kept for reuse. Each call to delete() must acquire it and later release it,
   * so that two calls never bind the same statement at once.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Only sets up the helpers; no SQL runs until insert, delete or getLatest is called.
   */
  public AdResponseEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdResponseEvent = new EntityInsertionAdapter<AdResponseEvent>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind positions: latencyMillis is 1, country is 2, createdUtc
        // is 3, id is 4, and so on up to app_appVersion at 31. Any column added here needs a
        // matching bind call in bind() at the same index.
        return "INSERT OR ABORT INTO `AdResponseEvent` (`latencyMillis`,`country`,`createdUtc`,`id`,`publisher_id`,`publisher_abTestPerPlacement`,`placement_id`,`placement_adUnitId`,`placement_placementType`,`placement_network_serializedName`,`placement_network_isBidNetwork`,`placement_network_version`,`device_os`,`device_osVersion`,`device_model`,`device_vendor`,`privacy_lat`,`privacy_gdpr`,`privacy_ccpa`,`privacy_coppa`,`sdk_version`,`sdk_abId`,`sdk_abGroupName`,`session_id`,`session_startedUtcMillis`,`user_registeredUtcMillis`,`user_mainUserId`,`user_ifa`,`user_publisherUserId`,`user_renreriaUserId`,`app_appVersion`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdResponseEvent value) {
        // Binds one event into the 31 placeholders in column-list order. Primitive fields are
        // always bound as numbers, and nullable strings are bound as NULL when absent.
        stmt.bindLong(1, value.getLatencyMillis());
        if (value.getCountry() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCountry());
        }
        stmt.bindLong(3, value.getCreatedUtc());
        // The INSERT wraps this placeholder in nullif(?, 0), so an event whose id is 0 is written
        // with a NULL id rather than 0, and any other id is stored as given.
        stmt.bindLong(4, value.getId());
        final Publisher _tmpPublisher = value.getPublisher();
        // When a nested object is null, every column it owns is bound as NULL. getLatest later
        // reads a group whose columns are all NULL back as a null object.
        if (_tmpPublisher != null) {
          if (_tmpPublisher.getId() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpPublisher.getId());
          }
          if (_tmpPublisher.getAbTestPerPlacement() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpPublisher.getAbTestPerPlacement());
          }
        } else {
          stmt.bindNull(5);
          stmt.bindNull(6);
        }
        final Placement _tmpPlacement = value.getPlacement();
        if (_tmpPlacement != null) {
          // The placement id is a primitive and is always bound, so a non-null Placement always
          // leaves placement_id non-null. That alone is enough for getLatest to rebuild a
          // Placement.
          stmt.bindLong(7, _tmpPlacement.getId());
          if (_tmpPlacement.getAdUnitId() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpPlacement.getAdUnitId());
          }
          if (_tmpPlacement.getPlacementType() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, __PlacementType_enumToString(_tmpPlacement.getPlacementType()));
          }
          // The network sits inside the placement and fills columns 10 to 12. They are NULL when
          // either the placement or its network is null.
          final Placement.Network _tmpNetwork = _tmpPlacement.getNetwork();
          if (_tmpNetwork != null) {
            if (_tmpNetwork.getSerializedName() == null) {
              stmt.bindNull(10);
            } else {
              stmt.bindString(10, _tmpNetwork.getSerializedName());
            }
            final int _tmp;
            // SQLite has no boolean type, so booleans are stored as 1 for true and 0 for false.
            _tmp = _tmpNetwork.isBidNetwork() ? 1 : 0;
            stmt.bindLong(11, _tmp);
            if (_tmpNetwork.getVersion() == null) {
              stmt.bindNull(12);
            } else {
              stmt.bindString(12, _tmpNetwork.getVersion());
            }
          } else {
            stmt.bindNull(10);
            stmt.bindNull(11);
            stmt.bindNull(12);
          }
        } else {
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
        final Device _tmpDevice = value.getDevice();
        if (_tmpDevice != null) {
          if (_tmpDevice.getOs() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpDevice.getOs());
          }
          if (_tmpDevice.getOsVersion() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpDevice.getOsVersion());
          }
          if (_tmpDevice.getModel() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpDevice.getModel());
          }
          if (_tmpDevice.getVendor() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpDevice.getVendor());
          }
        } else {
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
        final Privacy _tmpPrivacy = value.getPrivacy();
        // All four privacy flags are primitives, so a non-null Privacy always writes four non-NULL
        // values (0 or 1) and is always rebuilt on read.
        if (_tmpPrivacy != null) {
          int _tmp_1;
          _tmp_1 = _tmpPrivacy.getLat() ? 1 : 0;
          stmt.bindLong(17, _tmp_1);
          int _tmp_2;
          _tmp_2 = _tmpPrivacy.getGdpr() ? 1 : 0;
          stmt.bindLong(18, _tmp_2);
          int _tmp_3;
          _tmp_3 = _tmpPrivacy.getCcpa() ? 1 : 0;
          stmt.bindLong(19, _tmp_3);
          int _tmp_4;
          _tmp_4 = _tmpPrivacy.getCoppa() ? 1 : 0;
          stmt.bindLong(20, _tmp_4);
        } else {
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
        }
        final Sdk _tmpSdk = value.getSdk();
        if (_tmpSdk != null) {
          if (_tmpSdk.getVersion() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpSdk.getVersion());
          }
          if (_tmpSdk.getAbId() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpSdk.getAbId());
          }
          if (_tmpSdk.getAbGroupName() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpSdk.getAbGroupName());
          }
        } else {
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
        }
        final Session _tmpSession = value.getSession();
        if (_tmpSession != null) {
          if (_tmpSession.getId() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpSession.getId());
          }
          // startedUtcMillis is always bound, so a Session whose id is null still writes a
          // non-NULL column and comes back as a non-null Session.
          stmt.bindLong(25, _tmpSession.getStartedUtcMillis());
        } else {
          stmt.bindNull(24);
          stmt.bindNull(25);
        }
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
          // registeredUtcMillis is always bound, so a non-null User survives a round trip even
          // when all four of its id strings are null.
          stmt.bindLong(26, _tmpUser.getRegisteredUtcMillis());
          if (_tmpUser.getMainUserId() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpUser.getMainUserId());
          }
          if (_tmpUser.getIfa() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpUser.getIfa());
          }
          if (_tmpUser.getPublisherUserId() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpUser.getPublisherUserId());
          }
          if (_tmpUser.getRenreriaUserId() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpUser.getRenreriaUserId());
          }
        } else {
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
        }
        final App _tmpApp = value.getApp();
        // App has only one column. An App whose appVersion is null writes a NULL, and getLatest
        // then reads it back as a null App. Publisher, Device and Sdk act the same way when all of
        // their strings are null.
        if (_tmpApp != null) {
          if (_tmpApp.getAppVersion() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpApp.getAppVersion());
          }
        } else {
          stmt.bindNull(31);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on the single id argument. When no row has that id, nothing is deleted and no
        // error is raised.
        final String _query = "DELETE FROM adresponseevent WHERE id == ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final AdResponseEvent adResponseEvent,
      final Continuation<? super Unit> continuation) {
    // true marks the work as a write transaction for Room's executor. The explicit begin,
    // mark-successful and end steps below make the insert commit, or roll back if it throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // With INSERT OR ABORT, a constraint conflict such as a duplicate id throws out of here.
          // setTransactionSuccessful is then skipped, so endTransaction rolls the write back.
          __insertionAdapterOfAdResponseEvent.insert(adResponseEvent);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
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
        // Takes the shared DELETE statement. It has to be released in the finally block, or later
        // delete calls cannot reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // The id is bound before the transaction opens. The number of rows removed, which
        // executeUpdateDelete returns, is not used.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released only after the transaction has ended, so the shared statement is not handed
          // to another caller while this delete is still in progress.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getLatest(final Continuation<? super AdResponseEvent> continuation) {
    // Orders by id, highest first, and keeps one row. The latest event is therefore the one with
    // the largest id, not the latest createdUtc.
    final String _sql = "SELECT * FROM adresponseevent ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs this as a plain read outside a transaction. The cancellation signal lets Room
    // stop the work when the calling coroutine is cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AdResponseEvent>() {
      @Override
      public AdResponseEvent call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the order of columns in the table does not matter. A
          // missing column throws before any row is read.
          final int _cursorIndexOfLatencyMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "latencyMillis");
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
          final AdResponseEvent _result;
          // An empty table gives no first row, so the method returns null instead of throwing.
          if (_cursor.moveToFirst()) {
            final long _tmpLatencyMillis;
            _tmpLatencyMillis = _cursor.getLong(_cursorIndexOfLatencyMillis);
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
            // A nested object is rebuilt unless every one of its columns is NULL. For example,
            // publisher_id 'p1' with a NULL abTestPerPlacement gives Publisher("p1", null), while
            // two NULLs give a null publisher.
            if (!(_cursor.isNull(_cursorIndexOfPublisherId) && _cursor.isNull(_cursorIndexOfPublisherAbTestPerPlacement))) {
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
            } else {
              _tmpPublisher = null;
            }
            final Placement _tmpPlacement;
            // Placement is rebuilt if any of its six columns, including the three network columns,
            // is non-NULL. Its network is then rebuilt separately under the same rule, applied to
            // its own three columns.
            if (!(_cursor.isNull(_cursorIndexOfPlacementId) && _cursor.isNull(_cursorIndexOfPlacementAdUnitId) && _cursor.isNull(_cursorIndexOfPlacementPlacementType) && _cursor.isNull(_cursorIndexOfPlacementNetworkSerializedName) && _cursor.isNull(_cursorIndexOfPlacementNetworkIsBidNetwork) && _cursor.isNull(_cursorIndexOfPlacementNetworkVersion))) {
              final int _tmpId_2;
              _tmpId_2 = _cursor.getInt(_cursorIndexOfPlacementId);
              final String _tmpAdUnitId;
              if (_cursor.isNull(_cursorIndexOfPlacementAdUnitId)) {
                _tmpAdUnitId = null;
              } else {
                _tmpAdUnitId = _cursor.getString(_cursorIndexOfPlacementAdUnitId);
              }
              final PlacementType _tmpPlacementType;
              // The stored name is turned back into the enum. A NULL column yields a null type,
              // and a name that matches no case throws.
              _tmpPlacementType = __PlacementType_stringToEnum(_cursor.getString(_cursorIndexOfPlacementPlacementType));
              final Placement.Network _tmpNetwork;
              if (!(_cursor.isNull(_cursorIndexOfPlacementNetworkSerializedName) && _cursor.isNull(_cursorIndexOfPlacementNetworkIsBidNetwork) && _cursor.isNull(_cursorIndexOfPlacementNetworkVersion))) {
                final String _tmpSerializedName;
                if (_cursor.isNull(_cursorIndexOfPlacementNetworkSerializedName)) {
                  _tmpSerializedName = null;
                } else {
                  _tmpSerializedName = _cursor.getString(_cursorIndexOfPlacementNetworkSerializedName);
                }
                final boolean _tmpIsBidNetwork;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfPlacementNetworkIsBidNetwork);
                // Any non-zero value counts as true, so 1 reads as true and 0 reads as false.
                _tmpIsBidNetwork = _tmp != 0;
                final String _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfPlacementNetworkVersion)) {
                  _tmpVersion = null;
                } else {
                  _tmpVersion = _cursor.getString(_cursorIndexOfPlacementNetworkVersion);
                }
                _tmpNetwork = new Placement.Network(_tmpSerializedName,_tmpIsBidNetwork,_tmpVersion);
              } else {
                _tmpNetwork = null;
              }
              _tmpPlacement = new Placement(_tmpId_2,_tmpAdUnitId,_tmpNetwork,_tmpPlacementType);
            } else {
              _tmpPlacement = null;
            }
            final Device _tmpDevice;
            if (!(_cursor.isNull(_cursorIndexOfDeviceOs) && _cursor.isNull(_cursorIndexOfDeviceOsVersion) && _cursor.isNull(_cursorIndexOfDeviceModel) && _cursor.isNull(_cursorIndexOfDeviceVendor))) {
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
            } else {
              _tmpDevice = null;
            }
            final Privacy _tmpPrivacy;
            // If any of the four flags is non-NULL, all four are read and a Privacy is built from
            // them.
            if (!(_cursor.isNull(_cursorIndexOfPrivacyLat) && _cursor.isNull(_cursorIndexOfPrivacyGdpr) && _cursor.isNull(_cursorIndexOfPrivacyCcpa) && _cursor.isNull(_cursorIndexOfPrivacyCoppa))) {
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
            } else {
              _tmpPrivacy = null;
            }
            final Sdk _tmpSdk;
            if (!(_cursor.isNull(_cursorIndexOfSdkVersion) && _cursor.isNull(_cursorIndexOfSdkAbId) && _cursor.isNull(_cursorIndexOfSdkAbGroupName))) {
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
            } else {
              _tmpSdk = null;
            }
            final Session _tmpSession;
            // The session is rebuilt when either its id or its start time is present.
            if (!(_cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfSessionStartedUtcMillis))) {
              final String _tmpId_3;
              if (_cursor.isNull(_cursorIndexOfSessionId)) {
                _tmpId_3 = null;
              } else {
                _tmpId_3 = _cursor.getString(_cursorIndexOfSessionId);
              }
              final long _tmpStartedUtcMillis;
              _tmpStartedUtcMillis = _cursor.getLong(_cursorIndexOfSessionStartedUtcMillis);
              _tmpSession = new Session(_tmpId_3,_tmpStartedUtcMillis);
            } else {
              _tmpSession = null;
            }
            final User _tmpUser;
            // registeredUtcMillis is read as a long whenever the User group is rebuilt, including
            // when the rebuild was triggered only by one of the string columns.
            if (!(_cursor.isNull(_cursorIndexOfUserRegisteredUtcMillis) && _cursor.isNull(_cursorIndexOfUserMainUserId) && _cursor.isNull(_cursorIndexOfUserIfa) && _cursor.isNull(_cursorIndexOfUserPublisherUserId) && _cursor.isNull(_cursorIndexOfUserRenreriaUserId))) {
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
            } else {
              _tmpUser = null;
            }
            final App _tmpApp;
            // The App is built only when app_appVersion is non-NULL, so the inner branch always
            // takes the getString path.
            if (!_cursor.isNull(_cursorIndexOfAppAppVersion)) {
              final String _tmpAppVersion;
              if (_cursor.isNull(_cursorIndexOfAppAppVersion)) {
                _tmpAppVersion = null;
              } else {
                _tmpAppVersion = _cursor.getString(_cursorIndexOfAppAppVersion);
              }
              _tmpApp = new App(_tmpAppVersion);
            } else {
              _tmpApp = null;
            }
            // The constructor order (latency, publisher, placement, device, privacy, sdk, session,
            // user, country, app, createdUtc, id) differs from the column order, so keep the two
            // aligned when fields change.
            _result = new AdResponseEvent(_tmpLatencyMillis,_tmpPublisher,_tmpPlacement,_tmpDevice,_tmpPrivacy,_tmpSdk,_tmpSession,_tmpUser,_tmpCountry,_tmpApp,_tmpCreatedUtc,_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query is returned on every path, including when a
          // nested build throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Maps each PlacementType to its exact name string for storage. Null passes through as null, and
   * the default branch throws for any value without a case.
   */
  private String __PlacementType_enumToString(final PlacementType _value) {
    if (_value == null) {
      return null;
    } else {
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
  }

  /**
   * The reverse of the mapping above. Matching is exact and case-sensitive, so a stored "Banner"
   * maps to PlacementType.Banner while a stored "banner" reaches the default branch and throws.
   */
  private PlacementType __PlacementType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else {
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
  }

  /**
   * No type converters are needed, because the enum is handled by the private helpers above and
   * every other column is a plain string, number or boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
