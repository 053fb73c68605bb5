/*
 * Stores session-start events in a SQLite table managed by Room and reads back the newest one.
 * Nested Publisher, Device, Privacy, Sdk, Session, User and App values are flattened into columns
 * with prefixed names. Inserts bind all 24 columns through an insertion adapter built once,
 * deletes match a numeric id through a shared prepared statement, and the latest-row query
 * rebuilds the nested objects from a cursor. Each public method takes a Continuation and hands its
 * work to CoroutinesRoom.execute, so Kotlin callers see it as a suspend function. Both writes run
 * inside an explicit transaction that is marked successful only if the statement returns without
 * throwing.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class SessionStartEventDao_Impl implements SessionStartEventDao {
  // The one database every adapter, statement, transaction and query in this class goes through.
  private final RoomDatabase __db;

  // Created once in the constructor and reused for every insert, so the INSERT text and bind logic
  // live in one place.
  private final EntityInsertionAdapter<SessionStartEvent> __insertionAdapterOfSessionStartEvent;

  // Pooled DELETE statement: each acquire must be paired with a release, or the next caller cannot
  // reuse the compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Only builds the adapter and the shared statement. No SQL runs until a DAO method is called.
  public SessionStartEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSessionStartEvent = new EntityInsertionAdapter<SessionStartEvent>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes used below: 1 is country, 3 is id, 4 to 5
        // are publisher, 6 to 9 device, 10 to 13 privacy, 14 to 16 sdk, 17 to 18 session, 19 to 23
        // user and 24 the app version. Adding a column means changing this list and bind()
        // together. nullif(?, 0) stores an id of 0 as NULL, which lets SQLite choose the id when
        // that column is an integer primary key, while an id of 7 is stored as 7. With OR ABORT, a
        // conflicting row makes the insert throw.
        return "INSERT OR ABORT INTO `SessionStartEvent` (`country`,`createdUtc`,`id`,`publisher_id`,`publisher_abTestPerPlacement`,`device_os`,`device_osVersion`,`device_model`,`device_vendor`,`privacy_lat`,`privacy_gdpr`,`privacy_ccpa`,`privacy_coppa`,`sdk_version`,`sdk_abId`,`sdk_abGroupName`,`session_id`,`session_startedUtcMillis`,`user_registeredUtcMillis`,`user_mainUserId`,`user_ifa`,`user_publisherUserId`,`user_renreriaUserId`,`app_appVersion`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SessionStartEvent value) {
        // A null string is bound explicitly with bindNull rather than handed to bindString.
        if (value.getCountry() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCountry());
        }
        stmt.bindLong(2, value.getCreatedUtc());
        // The id is always bound as a long. A value of 0 relies on the nullif in the query to
        // become NULL.
        stmt.bindLong(3, value.getId());
        final Publisher _tmpPublisher = value.getPublisher();
        // A null nested object writes NULL to every one of its columns. getLatest reads that back
        // as a null object, not an empty one.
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
        final Device _tmpDevice = value.getDevice();
        if (_tmpDevice != null) {
          if (_tmpDevice.getOs() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpDevice.getOs());
          }
          if (_tmpDevice.getOsVersion() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpDevice.getOsVersion());
          }
          if (_tmpDevice.getModel() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpDevice.getModel());
          }
          if (_tmpDevice.getVendor() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpDevice.getVendor());
          }
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
        final Privacy _tmpPrivacy = value.getPrivacy();
        if (_tmpPrivacy != null) {
          final int _tmpLat;
          // Booleans are stored as 1 for true and 0 for false. A non-null Privacy therefore never
          // writes NULL, so it always comes back as a non-null Privacy.
          _tmpLat = _tmpPrivacy.getLat() ? 1 : 0;
          stmt.bindLong(10, _tmpLat);
          final int _tmpGdpr;
          _tmpGdpr = _tmpPrivacy.getGdpr() ? 1 : 0;
          stmt.bindLong(11, _tmpGdpr);
          final int _tmpCcpa;
          _tmpCcpa = _tmpPrivacy.getCcpa() ? 1 : 0;
          stmt.bindLong(12, _tmpCcpa);
          final int _tmpCoppa;
          _tmpCoppa = _tmpPrivacy.getCoppa() ? 1 : 0;
          stmt.bindLong(13, _tmpCoppa);
        } else {
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
        }
        final Sdk _tmpSdk = value.getSdk();
        if (_tmpSdk != null) {
          if (_tmpSdk.getVersion() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpSdk.getVersion());
          }
          if (_tmpSdk.getAbId() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpSdk.getAbId());
          }
          if (_tmpSdk.getAbGroupName() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpSdk.getAbGroupName());
          }
        } else {
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
        final Session _tmpSession = value.getSession();
        if (_tmpSession != null) {
          if (_tmpSession.getId() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpSession.getId());
          }
          // startedUtcMillis is a primitive that is always bound. A non-null Session therefore
          // never leaves both of its columns NULL, even when its id is null.
          stmt.bindLong(18, _tmpSession.getStartedUtcMillis());
        } else {
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
          // As with Session, this primitive timestamp is always written. A non-null User keeps at
          // least one non-NULL column and is rebuilt on read.
          stmt.bindLong(19, _tmpUser.getRegisteredUtcMillis());
          if (_tmpUser.getMainUserId() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpUser.getMainUserId());
          }
          if (_tmpUser.getIfa() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpUser.getIfa());
          }
          if (_tmpUser.getPublisherUserId() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpUser.getPublisherUserId());
          }
          if (_tmpUser.getRenreriaUserId() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpUser.getRenreriaUserId());
          }
        } else {
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
        }
        final App _tmpApp = value.getApp();
        // App's only column is the version. An App whose version is null is written as NULL and so
        // reads back as a null App.
        if (_tmpApp != null) {
          if (_tmpApp.getAppVersion() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpApp.getAppVersion());
          }
        } else {
          stmt.bindNull(24);
        }
      }
    };
    // Compiled once and shared across delete calls. Each call acquires it, binds the id and
    // releases it afterwards.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sessionstartevent WHERE id == ?";
        return _query;
      }
    };
  }

  // Runs the insertion adapter inside a transaction and completes with Unit. Any exception from
  // the insert, such as an OR ABORT conflict, reaches the caller through the continuation.
  @Override
  public Object insert(final SessionStartEvent sessionStartEvent,
      final Continuation<? super Unit> continuation) {
    // The true flag tells CoroutinesRoom that the callable needs the transaction context.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSessionStartEvent.insert(sessionStartEvent);
          // Reached only when the insert did not throw. If it threw, endTransaction in the finally
          // block rolls the insert back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Deletes the row whose id matches. An id with no row deletes nothing and raises no error.
  @Override
  public Object delete(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is bound before the transaction opens. Index 1 is the only placeholder, in
        // "id == ?".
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
          // The release runs after endTransaction and even when the delete throws, so the shared
          // statement is always handed back for the next acquire.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns the row with the highest id, rebuilt into a SessionStartEvent, or null when the table
  // is empty.
  @Override
  public Object getLatest(final Continuation<? super SessionStartEvent> continuation) {
    final String _sql = "SELECT * FROM sessionstartevent ORDER BY id DESC LIMIT 1";
    // The query has no placeholders, so it is acquired with 0 arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This signal is passed to CoroutinesRoom so that cancelling the caller's coroutine can cancel
    // the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks this as a read that does not need the transaction context.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SessionStartEvent>() {
      @Override
      public SessionStartEvent call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is resolved by name once. getColumnIndexOrThrow throws if the table
          // lacks any expected column, for example after a schema change that was not matched
          // here.
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfCreatedUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "createdUtc");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPublisherId = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher_id");
          final int _cursorIndexOfPublisherAbTestPerPlacement = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher_abTestPerPlacement");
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
          final SessionStartEvent _result;
          // With LIMIT 1 there is at most one row. moveToFirst returns false on an empty table,
          // which makes the result null.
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
            // A nested object is rebuilt only when at least one of its columns is non-NULL. For
            // example, a Publisher written as (null, null) produces two NULL columns and comes
            // back as a null Publisher.
            if (_cursor.isNull(_cursorIndexOfPublisherId) && _cursor.isNull(_cursorIndexOfPublisherAbTestPerPlacement)) {
              _tmpPublisher = null;
            } else {
              final String _tmpPublisherId;
              if (_cursor.isNull(_cursorIndexOfPublisherId)) {
                _tmpPublisherId = null;
              } else {
                _tmpPublisherId = _cursor.getString(_cursorIndexOfPublisherId);
              }
              final String _tmpAbTestPerPlacement;
              if (_cursor.isNull(_cursorIndexOfPublisherAbTestPerPlacement)) {
                _tmpAbTestPerPlacement = null;
              } else {
                _tmpAbTestPerPlacement = _cursor.getString(_cursorIndexOfPublisherAbTestPerPlacement);
              }
              _tmpPublisher = new Publisher(_tmpPublisherId,_tmpAbTestPerPlacement);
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
            // Once any privacy column is non-NULL, each flag is read as an int and any non-zero
            // value becomes true. A stored 1 gives true and a stored 0 gives false.
            if (_cursor.isNull(_cursorIndexOfPrivacyLat) && _cursor.isNull(_cursorIndexOfPrivacyGdpr) && _cursor.isNull(_cursorIndexOfPrivacyCcpa) && _cursor.isNull(_cursorIndexOfPrivacyCoppa)) {
              _tmpPrivacy = null;
            } else {
              final boolean _tmpLat;
              final int _tmpLatInt;
              _tmpLatInt = _cursor.getInt(_cursorIndexOfPrivacyLat);
              _tmpLat = _tmpLatInt != 0;
              final boolean _tmpGdpr;
              final int _tmpGdprInt;
              _tmpGdprInt = _cursor.getInt(_cursorIndexOfPrivacyGdpr);
              _tmpGdpr = _tmpGdprInt != 0;
              final boolean _tmpCcpa;
              final int _tmpCcpaInt;
              _tmpCcpaInt = _cursor.getInt(_cursorIndexOfPrivacyCcpa);
              _tmpCcpa = _tmpCcpaInt != 0;
              final boolean _tmpCoppa;
              final int _tmpCoppaInt;
              _tmpCoppaInt = _cursor.getInt(_cursorIndexOfPrivacyCoppa);
              _tmpCoppa = _tmpCoppaInt != 0;
              _tmpPrivacy = new Privacy(_tmpLat,_tmpGdpr,_tmpCcpa,_tmpCoppa);
            }
            final Sdk _tmpSdk;
            if (_cursor.isNull(_cursorIndexOfSdkVersion) && _cursor.isNull(_cursorIndexOfSdkAbId) && _cursor.isNull(_cursorIndexOfSdkAbGroupName)) {
              _tmpSdk = null;
            } else {
              final String _tmpVersion;
              if (_cursor.isNull(_cursorIndexOfSdkVersion)) {
                _tmpVersion = null;
              } else {
                _tmpVersion = _cursor.getString(_cursorIndexOfSdkVersion);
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
              _tmpSdk = new Sdk(_tmpVersion,_tmpAbId,_tmpAbGroupName);
            }
            final Session _tmpSession;
            // The Session is null only when both its id and its start time are NULL. Otherwise the
            // start time is read as a long.
            if (_cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfSessionStartedUtcMillis)) {
              _tmpSession = null;
            } else {
              final String _tmpSessionId;
              if (_cursor.isNull(_cursorIndexOfSessionId)) {
                _tmpSessionId = null;
              } else {
                _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
              }
              final long _tmpStartedUtcMillis;
              _tmpStartedUtcMillis = _cursor.getLong(_cursorIndexOfSessionStartedUtcMillis);
              _tmpSession = new Session(_tmpSessionId,_tmpStartedUtcMillis);
            }
            final User _tmpUser;
            // The User is null only when all five of its columns are NULL. Otherwise it is rebuilt
            // with its timestamp and each nullable id.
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
            // The App's single column decides both whether the App exists and what its version is.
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
            // The constructor takes its arguments in a different order from the table columns: the
            // nested objects first, then country, app, createdUtc and id last.
            _result = new SessionStartEvent(_tmpPublisher,_tmpDevice,_tmpPrivacy,_tmpSdk,_tmpSession,_tmpUser,_tmpCountry,_tmpApp,_tmpCreatedUtc,_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released on every path, including when
          // column lookup throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // The entity needs no Room type converters, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
