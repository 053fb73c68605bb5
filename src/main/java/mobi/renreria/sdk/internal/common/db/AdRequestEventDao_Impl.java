/*
 * Stores ad request events in a SQLite table through Room and reads them back. The insertion
 * adapter flattens an AdRequestEvent and its nested publisher, placement, network, device,
 * privacy, sdk, session, user and app objects into thirty prefixed columns. getLatest rebuilds the
 * same object graph from a cursor by looking up those column names. insert, delete and getLatest
 * each wrap their database work in a Callable handed to CoroutinesRoom.execute, which runs it
 * against the shared RoomDatabase and resumes the caller's Continuation with the result. The two
 * placement-type converters must stay mirror images so that a stored type string reads back as the
 * same enum constant.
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
 * Implements AdRequestEventDao on top of the single RoomDatabase passed to the constructor; both
 * prepared statements and all three operations are tied to that instance.
 */
public final class AdRequestEventDao_Impl implements AdRequestEventDao {
  /**
   * Database that every query, transaction and prepared statement in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT for one event; the column list in createQuery and the bind indexes
   * 1 to 30 in bind must stay in the same order, or values land in the wrong columns.
   */
  private final EntityInsertionAdapter<AdRequestEvent> __insertionAdapterOfAdRequestEvent;

  /**
   * Reusable DELETE statement shared across calls; each use must pair acquire with release, as
   * delete does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public AdRequestEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdRequestEvent = new EntityInsertionAdapter<AdRequestEvent>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as a duplicate id, fail the statement with an
        // exception instead of replacing the row. The third placeholder goes through nullif, so an
        // id of 0 is written as NULL and the table definition decides the stored id, while any
        // other id is stored as given.
        return "INSERT OR ABORT INTO `AdRequestEvent` (`country`,`createdUtc`,`id`,`publisher_id`,`publisher_abTestPerPlacement`,`placement_id`,`placement_adUnitId`,`placement_placementType`,`placement_network_serializedName`,`placement_network_isBidNetwork`,`placement_network_version`,`device_os`,`device_osVersion`,`device_model`,`device_vendor`,`privacy_lat`,`privacy_gdpr`,`privacy_ccpa`,`privacy_coppa`,`sdk_version`,`sdk_abId`,`sdk_abGroupName`,`session_id`,`session_startedUtcMillis`,`user_registeredUtcMillis`,`user_mainUserId`,`user_ifa`,`user_publisherUserId`,`user_renreriaUserId`,`app_appVersion`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdRequestEvent value) {
        // A null string field is bound as SQL NULL; every nullable string column below follows
        // this same pattern.
        if (value.getCountry() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCountry());
        }
        stmt.bindLong(2, value.getCreatedUtc());
        // Bound to the nullif placeholder: for example, an id of 0 becomes NULL, while an id of 7
        // is stored as 7.
        stmt.bindLong(3, value.getId());
        // A null nested object writes NULL into every one of its columns. For example, a null
        // publisher puts NULL in columns 4 and 5.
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
          // The placement id is a primitive and is always bound when a placement exists. A stored
          // placement therefore always has one non-null column and reads back as a non-null
          // Placement.
          stmt.bindLong(6, _tmpPlacement.getId());
          if (_tmpPlacement.getAdUnitId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpPlacement.getAdUnitId());
          }
          if (_tmpPlacement.getPlacementType() == null) {
            stmt.bindNull(8);
          } else {
            // Stores the enum constant's name through the converter, so Banner is written as the
            // text "Banner".
            stmt.bindString(8, __PlacementType_enumToString(_tmpPlacement.getPlacementType()));
          }
          final Placement.Network _tmpNetwork = _tmpPlacement.getNetwork();
          if (_tmpNetwork != null) {
            if (_tmpNetwork.getSerializedName() == null) {
              stmt.bindNull(9);
            } else {
              stmt.bindString(9, _tmpNetwork.getSerializedName());
            }
            // The boolean is stored as an integer, 1 for true and 0 for false, and getLatest reads
            // any nonzero value back as true.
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
          // A null placement also nulls the three network columns, because the network is nested
          // inside the placement.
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
          // All four privacy flags are bound as 1 or 0 whenever a Privacy exists. None of its
          // columns is then NULL, so a stored Privacy always reads back as non-null.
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
          // The start time is a primitive and is always bound, so a stored session reads back as
          // non-null even when its id is null.
          stmt.bindLong(24, _tmpSession.getStartedUtcMillis());
        } else {
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
          // The registration time is always bound, so a stored user reads back as non-null even
          // when all four of its id strings are null.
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
    // The id is bound per call in delete rather than fixed in the SQL, which lets one compiled
    // statement serve every delete.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM adrequestevent WHERE id == ?";
        return _query;
      }
    };
  }

  /**
   * Suspends until the event is written. The true flag tells CoroutinesRoom.execute that the work
   * runs in a transaction.
   */
  @Override
  public Object insert(final AdRequestEvent adRequestEvent, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Because setTransactionSuccessful runs only after the insert succeeds, an exception, such
        // as an OR ABORT conflict, skips it. endTransaction then rolls back, and the exception
        // reaches the caller through the continuation.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAdRequestEvent.insert(adRequestEvent);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Suspends until the row with the given id is removed. If no row has that id, nothing is deleted
   * and no error is raised.
   */
  @Override
  public Object delete(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction starts. The finally block
        // releases it even when execution throws, so the shared statement is never left checked
        // out.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          // The affected-row count is discarded, so callers cannot tell whether a row actually
          // matched.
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

  /**
   * Suspends until the event with the highest id has been read, or until null is returned when the
   * table is empty. The read runs outside a transaction and can be cancelled through the
   * cancellation signal.
   */
  @Override
  public Object getLatest(final Continuation<? super AdRequestEvent> continuation) {
    // Sorting by id descending and taking one row selects the highest id. That is the newest event
    // only while ids increase with insertion order.
    final String _sql = "SELECT * FROM adrequestevent ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passed to CoroutinesRoom.execute so that cancelling the calling coroutine can cancel the
    // running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AdRequestEvent>() {
      @Override
      public AdRequestEvent call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the order of SELECT * does not matter. A missing column
          // makes getColumnIndexOrThrow throw before any row is read.
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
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
          final AdRequestEvent _result;
          // On an empty table, moveToFirst returns false and the method returns null instead of
          // throwing.
          if (_cursor.moveToFirst()) {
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
            // A Publisher is created only if at least one of its two columns is non-null. For
            // example, a publisher stored with both fields null was written as two NULLs and reads
            // back as a null publisher, not as a Publisher with null fields.
            if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfAbTestPerPlacement))) {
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
            // The placement check also covers the three network columns, so a placement whose only
            // stored data is its network is still rebuilt.
            if (! (_cursor.isNull(_cursorIndexOfId_2) && _cursor.isNull(_cursorIndexOfAdUnitId) && _cursor.isNull(_cursorIndexOfPlacementType) && _cursor.isNull(_cursorIndexOfSerializedName) && _cursor.isNull(_cursorIndexOfIsBidNetwork) && _cursor.isNull(_cursorIndexOfVersion))) {
              final int _tmpId_2;
              _tmpId_2 = _cursor.getInt(_cursorIndexOfId_2);
              final String _tmpAdUnitId;
              if (_cursor.isNull(_cursorIndexOfAdUnitId)) {
                _tmpAdUnitId = null;
              } else {
                _tmpAdUnitId = _cursor.getString(_cursorIndexOfAdUnitId);
              }
              final PlacementType _tmpPlacementType;
              // Any text other than the four known names makes the converter throw
              // IllegalArgumentException. That exception escapes call and fails the whole
              // getLatest.
              _tmpPlacementType = __PlacementType_stringToEnum(_cursor.getString(_cursorIndexOfPlacementType));
              final Placement.Network _tmpNetwork;
              // The network follows the same rule one level down: it is null only when all three
              // of its columns are NULL.
              if (! (_cursor.isNull(_cursorIndexOfSerializedName) && _cursor.isNull(_cursorIndexOfIsBidNetwork) && _cursor.isNull(_cursorIndexOfVersion))) {
                final String _tmpSerializedName;
                if (_cursor.isNull(_cursorIndexOfSerializedName)) {
                  _tmpSerializedName = null;
                } else {
                  _tmpSerializedName = _cursor.getString(_cursorIndexOfSerializedName);
                }
                final boolean _tmpIsBidNetwork;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsBidNetwork);
                // Reverses the 1 or 0 encoding from bind; any nonzero integer counts as true.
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
              // Constructor arguments come in the order id, adUnitId, network, type, which is not
              // the column order. Keep this in mind when changing either side.
              _tmpPlacement = new Placement(_tmpId_2,_tmpAdUnitId,_tmpNetwork,_tmpPlacementType);
            } else {
              _tmpPlacement = null;
            }
            final Device _tmpDevice;
            if (! (_cursor.isNull(_cursorIndexOfOs) && _cursor.isNull(_cursorIndexOfOsVersion) && _cursor.isNull(_cursorIndexOfModel) && _cursor.isNull(_cursorIndexOfVendor))) {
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
            // Privacy is rebuilt unless all four flag columns are NULL, which happens only when
            // the privacy was null at insert time.
            if (! (_cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfGdpr) && _cursor.isNull(_cursorIndexOfCcpa) && _cursor.isNull(_cursorIndexOfCoppa))) {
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
            if (! (_cursor.isNull(_cursorIndexOfVersion_1) && _cursor.isNull(_cursorIndexOfAbId) && _cursor.isNull(_cursorIndexOfAbGroupName))) {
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
            if (! (_cursor.isNull(_cursorIndexOfId_3) && _cursor.isNull(_cursorIndexOfStartedUtcMillis))) {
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
            // User is rebuilt unless all five of its columns are NULL.
            if (! (_cursor.isNull(_cursorIndexOfRegisteredUtcMillis) && _cursor.isNull(_cursorIndexOfMainUserId) && _cursor.isNull(_cursorIndexOfIfa) && _cursor.isNull(_cursorIndexOfPublisherUserId) && _cursor.isNull(_cursorIndexOfRenreriaUserId))) {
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
            // App has a single column, so it exists exactly when app_appVersion is non-null.
            if (! _cursor.isNull(_cursorIndexOfAppVersion)) {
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
            // Assembles the event in the constructor's own argument order: nested objects first,
            // then country, app, createdUtc and id.
            _result = new AdRequestEvent(_tmpPublisher,_tmpPlacement,_tmpDevice,_tmpPrivacy,_tmpSdk,_tmpSession,_tmpUser,_tmpCountry,_tmpApp,_tmpCreatedUtc,_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query in finally frees both, even when
          // reading a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Maps each PlacementType constant to its exact name for storage. Any constant not listed
   * throws, so a new constant needs a case both here and in __PlacementType_stringToEnum before it
   * can be stored and read.
   */
  private String __PlacementType_enumToString(final PlacementType _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case Rewarded: return "Rewarded";
        case Interstitial: return "Interstitial";
        case Banner: return "Banner";
        case Unknown: return "Unknown";
        default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  /**
   * Matching is exact and case-sensitive: "Banner" maps to Banner, while "banner" throws
   * IllegalArgumentException. A null input passes through as null.
   */
  private PlacementType __PlacementType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case "Rewarded": return PlacementType.Rewarded;
        case "Interstitial": return PlacementType.Interstitial;
        case "Banner": return PlacementType.Banner;
        case "Unknown": return PlacementType.Unknown;
        default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  /**
   * Returns an empty list because this DAO does not depend on any separate type converter classes.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
