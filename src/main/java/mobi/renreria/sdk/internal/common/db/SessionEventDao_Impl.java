/*
 * Keeps per-session ad statistics in one SQLite table through Room. Each SessionEvent has nested
 * publisher, device, privacy, sdk, session, user and app parts, which are flattened into prefixed
 * columns. A row is written once by an insert that ignores conflicts, then updated by id as
 * impressions arrive and when the session closes, and can be deleted by id. Every write runs
 * through CoroutinesRoom.execute inside an explicit transaction and hands Unit back to the
 * suspended caller. The single read rebuilds the newest closed row into nested objects. The write
 * statements are built once in the constructor and reused, so each call acquires, binds, runs and
 * releases its own.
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

/**
 * Each statement field below is created once per DAO and shared by every call, so a call must hand
 * back the statement it acquires or the next caller cannot reuse it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SessionEventDao_Impl implements SessionEventDao {
  // All transactions and queries in this class run against this database; each write wraps its
  // statement in beginTransaction, setTransactionSuccessful and endTransaction on it.
  private final RoomDatabase __db;

  // Turns a whole SessionEvent into one insert row; only createSessionIfNotExist uses it.
  private final EntityInsertionAdapter<SessionEvent> __insertionAdapterOfSessionEvent;

  private final SharedSQLiteStatement __preparedStmtOfCloseSessionIfOpen;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSession;

  // Bumps the running counters of one session; used by incrementSessionImpressions.
  private final SharedSQLiteStatement __preparedStmtOfIncrementSessionImpressions;

  public SessionEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery gives the SQL text and bind fills its placeholders for one entity per insert
    // call.
    this.__insertionAdapterOfSessionEvent = new EntityInsertionAdapter<SessionEvent>(__db) {
      @Override
      public String createQuery() {
        // The 28 placeholders are filled by position in bind(), so a column added, removed or
        // reordered here must change every index there. If the row conflicts with a constraint,
        // INSERT OR IGNORE skips it and keeps the existing row.
        return "INSERT OR IGNORE INTO `SessionEvent` (`id`,`sessionDurationSeconds`,`totalImpressions`,`totalCpmMicroDollars`,`country`,`createdUtc`,`isClosed`,`publisher_id`,`publisher_abTestPerPlacement`,`device_os`,`device_osVersion`,`device_model`,`device_vendor`,`privacy_lat`,`privacy_gdpr`,`privacy_ccpa`,`privacy_coppa`,`sdk_version`,`sdk_abId`,`sdk_abGroupName`,`session_id`,`session_startedUtcMillis`,`user_registeredUtcMillis`,`user_mainUserId`,`user_ifa`,`user_publisherUserId`,`user_renreriaUserId`,`app_appVersion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SessionEvent value) {
        // Each nullable string gets bindNull or bindString at its fixed position, so a null field
        // is stored as SQL NULL rather than as text.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // Primitive fields cannot be null and are always bound as numbers, so these three columns
        // never hold NULL for a row inserted here.
        stmt.bindLong(2, value.getSessionDurationSeconds());
        stmt.bindLong(3, value.getTotalImpressions());
        stmt.bindLong(4, value.getTotalCpmMicroDollars());
        if (value.getCountry() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCountry());
        }
        stmt.bindLong(6, value.getCreatedUtc());
        // The flag is stored as 1 or 0; the reader treats any nonzero value as true.
        final int _tmp = value.isClosed() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        // When a nested object is null, every one of its columns is bound NULL, and the reader
        // later turns an all-NULL group back into a null object. As a result, Publisher(null,
        // null) is stored the same way as no Publisher and reads back as null.
        final Publisher _tmpPublisher = value.getPublisher();
        if (_tmpPublisher != null) {
          if (_tmpPublisher.getId() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpPublisher.getId());
          }
          if (_tmpPublisher.getAbTestPerPlacement() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpPublisher.getAbTestPerPlacement());
          }
        } else {
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
        final Device _tmpDevice = value.getDevice();
        if (_tmpDevice != null) {
          if (_tmpDevice.getOs() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpDevice.getOs());
          }
          if (_tmpDevice.getOsVersion() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpDevice.getOsVersion());
          }
          if (_tmpDevice.getModel() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpDevice.getModel());
          }
          if (_tmpDevice.getVendor() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpDevice.getVendor());
          }
        } else {
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
        }
        // A non-null Privacy always writes four 0/1 values and never NULL, so it reads back as a
        // Privacy object. A null Privacy leaves all four columns NULL.
        final Privacy _tmpPrivacy = value.getPrivacy();
        if (_tmpPrivacy != null) {
          final int _tmp_1 = _tmpPrivacy.getLat() ? 1 : 0;
          stmt.bindLong(14, _tmp_1);
          final int _tmp_2 = _tmpPrivacy.getGdpr() ? 1 : 0;
          stmt.bindLong(15, _tmp_2);
          final int _tmp_3 = _tmpPrivacy.getCcpa() ? 1 : 0;
          stmt.bindLong(16, _tmp_3);
          final int _tmp_4 = _tmpPrivacy.getCoppa() ? 1 : 0;
          stmt.bindLong(17, _tmp_4);
        } else {
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
        }
        final Sdk _tmpSdk = value.getSdk();
        if (_tmpSdk != null) {
          if (_tmpSdk.getVersion() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpSdk.getVersion());
          }
          if (_tmpSdk.getAbId() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpSdk.getAbId());
          }
          if (_tmpSdk.getAbGroupName() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpSdk.getAbGroupName());
          }
        } else {
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
        }
        // A non-null Session always binds session_startedUtcMillis as a number, so that column is
        // not NULL and the Session comes back non-null even when its id is null.
        final Session _tmpSession = value.getSession();
        if (_tmpSession != null) {
          if (_tmpSession.getId() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpSession.getId());
          }
          stmt.bindLong(22, _tmpSession.getStartedUtcMillis());
        } else {
          stmt.bindNull(21);
          stmt.bindNull(22);
        }
        // user_registeredUtcMillis is bound as a number whenever a User is present, which keeps a
        // User with all-null ids from reading back as null.
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
          stmt.bindLong(23, _tmpUser.getRegisteredUtcMillis());
          if (_tmpUser.getMainUserId() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpUser.getMainUserId());
          }
          if (_tmpUser.getIfa() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpUser.getIfa());
          }
          if (_tmpUser.getPublisherUserId() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpUser.getPublisherUserId());
          }
          if (_tmpUser.getRenreriaUserId() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpUser.getRenreriaUserId());
          }
        } else {
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
        }
        // App has a single column, so an App whose appVersion is null is stored exactly like a
        // missing App and reads back as null.
        final App _tmpApp = value.getApp();
        if (_tmpApp != null) {
          if (_tmpApp.getAppVersion() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpApp.getAppVersion());
          }
        } else {
          stmt.bindNull(28);
        }
      }
    };
    // The close statement is bound as duration first and id second, matching its two placeholders
    // in order.
    this.__preparedStmtOfCloseSessionIfOpen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This overwrites sessionDurationSeconds; it does not add to it. Only an open row
        // (isClosed 0) is changed, so a closed session keeps its duration. A null id matches no
        // row, because `id == NULL` is never true in SQL.
        final String _query = "UPDATE sessionevent SET isClosed = 1, sessionDurationSeconds = ? WHERE id == ? AND isClosed == 0";
        return _query;
      }
    };
    // Removes the row with this id; a null id binds NULL and deletes nothing, because `id == NULL`
    // is never true.
    this.__preparedStmtOfDeleteSession = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sessionevent WHERE id == ?";
        return _query;
      }
    };
    // One impression and its CPM are added per call.
    this.__preparedStmtOfIncrementSessionImpressions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This WHERE has no isClosed test, so a closed session still gains impressions. SQLite
        // matches column names without regard to case, so totalCpmMicrodollars here names the
        // totalCpmMicroDollars column.
        final String _query = "\n        UPDATE sessionevent \n        SET \n        totalImpressions = totalImpressions + 1, \n        totalCpmMicrodollars = totalCpmMicroDollars + ?\n        WHERE id == ?\n        ";
        return _query;
      }
    };
  }

  // The table stores only strings, numbers and 0/1 flags, so no type converters are needed and the
  // list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object createSessionIfNotExist(final SessionEvent sessionEvent,
      final Continuation<? super Unit> $completion) {
    // Passing true makes Room run the callable as transactional work. The callable also opens its
    // own transaction so the insert commits or rolls back as one step.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Because the insert is OR IGNORE, a second call whose row conflicts, for example by
          // repeating an id, leaves the first row and its counters unchanged and raises no error.
          __insertionAdapterOfSessionEvent.insert(sessionEvent);
          // Without this mark, endTransaction rolls the insert back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object closeSessionIfOpen(final String sessionId, final long durationSeconds,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired before binding and released in the finally block below,
        // so it is returned even if the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfCloseSessionIfOpen.acquire();
        int _argIndex = 1;
        // Example: an open row whose duration is 0, closed with 120, ends with isClosed 1 and
        // duration 120. A later call with 300 matches no row, so the duration stays 120.
        _stmt.bindLong(_argIndex, durationSeconds);
        _argIndex = 2;
        if (sessionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, sessionId);
        }
        __db.beginTransaction();
        try {
          // The count of changed rows is discarded, so closing an unknown or already closed id
          // completes without error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Release happens after endTransaction so the statement is freed on both the success
          // path and the exception path.
          __preparedStmtOfCloseSessionIfOpen.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteSession(final String sessionId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // deleteSession follows the same steps as closeSessionIfOpen: acquire, bind, transaction,
        // execute, then release in finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSession.acquire();
        int _argIndex = 1;
        if (sessionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, sessionId);
        }
        __db.beginTransaction();
        try {
          // Deleting an id that has no row changes nothing and does not fail.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteSession.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object incrementSessionImpressions(final String sessionId, final long cpmMicroDollars,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementSessionImpressions.acquire();
        int _argIndex = 1;
        // Example: a row with totalImpressions 4 and totalCpmMicroDollars 1500000, incremented
        // with 250000, becomes 5 and 1750000. Placeholder 1 is the CPM and placeholder 2 is the
        // id.
        _stmt.bindLong(_argIndex, cpmMicroDollars);
        _argIndex = 2;
        if (sessionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, sessionId);
        }
        __db.beginTransaction();
        try {
          // If no row has this id the update affects nothing; no row is created, so
          // createSessionIfNotExist must run first for the counts to be kept.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfIncrementSessionImpressions.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getLatestClosedSession(final Continuation<? super SessionEvent> $completion) {
    // Only closed rows are considered, and the one with the greatest id wins, not the one with the
    // latest createdUtc. LIMIT 1 means at most one row comes back.
    final String _sql = "SELECT * FROM sessionevent WHERE isClosed == 1 ORDER BY id DESC LIMIT 1";
    // The query has no placeholders, hence zero arguments. The pooled query object is released in
    // the finally block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passing false runs the read outside a transaction, and the signal lets Room cancel the query
    // when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SessionEvent>() {
      @Override
      public SessionEvent call() throws Exception {
        // The cursor is read directly without copying; it is closed in the finally block before
        // the query is released.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so a missing column throws here instead of
          // silently reading the wrong column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionDurationSeconds");
          final int _cursorIndexOfTotalImpressions = CursorUtil.getColumnIndexOrThrow(_cursor, "totalImpressions");
          final int _cursorIndexOfTotalCpmMicroDollars = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCpmMicroDollars");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfCreatedUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "createdUtc");
          final int _cursorIndexOfIsClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "isClosed");
          final int _cursorIndexOfIdPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher_id");
          final int _cursorIndexOfAbTestPerPlacement = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher_abTestPerPlacement");
          final int _cursorIndexOfOs = CursorUtil.getColumnIndexOrThrow(_cursor, "device_os");
          final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "device_osVersion");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "device_model");
          final int _cursorIndexOfVendor = CursorUtil.getColumnIndexOrThrow(_cursor, "device_vendor");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_lat");
          final int _cursorIndexOfGdpr = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_gdpr");
          final int _cursorIndexOfCcpa = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_ccpa");
          final int _cursorIndexOfCoppa = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_coppa");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_version");
          final int _cursorIndexOfAbId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_abId");
          final int _cursorIndexOfAbGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_abGroupName");
          final int _cursorIndexOfIdSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfStartedUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "session_startedUtcMillis");
          final int _cursorIndexOfRegisteredUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "user_registeredUtcMillis");
          final int _cursorIndexOfMainUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_mainUserId");
          final int _cursorIndexOfIfa = CursorUtil.getColumnIndexOrThrow(_cursor, "user_ifa");
          final int _cursorIndexOfPublisherUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_publisherUserId");
          final int _cursorIndexOfRenreriaUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_renreriaUserId");
          final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_appVersion");
          final SessionEvent _result;
          // With no closed row, moveToFirst fails and the method returns null.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final long _tmpSessionDurationSeconds;
            // These non-null columns are read with no null check because the insert always binds
            // them as numbers.
            _tmpSessionDurationSeconds = _cursor.getLong(_cursorIndexOfSessionDurationSeconds);
            final int _tmpTotalImpressions;
            _tmpTotalImpressions = _cursor.getInt(_cursorIndexOfTotalImpressions);
            final long _tmpTotalCpmMicroDollars;
            _tmpTotalCpmMicroDollars = _cursor.getLong(_cursorIndexOfTotalCpmMicroDollars);
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final long _tmpCreatedUtc;
            _tmpCreatedUtc = _cursor.getLong(_cursorIndexOfCreatedUtc);
            final boolean _tmpIsClosed;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsClosed);
            // Any nonzero stored value counts as closed, matching the 1 written by the insert and
            // by closeSessionIfOpen.
            _tmpIsClosed = _tmp != 0;
            final Publisher _tmpPublisher;
            // Each nested object is rebuilt unless all of its columns are NULL, so one non-null
            // column is enough to create it with the other fields null.
            if (_cursor.isNull(_cursorIndexOfIdPublisher) && _cursor.isNull(_cursorIndexOfAbTestPerPlacement)) {
              _tmpPublisher = null;
            } else {
              final String _tmpId_1;
              if (_cursor.isNull(_cursorIndexOfIdPublisher)) {
                _tmpId_1 = null;
              } else {
                _tmpId_1 = _cursor.getString(_cursorIndexOfIdPublisher);
              }
              final String _tmpAbTestPerPlacement;
              if (_cursor.isNull(_cursorIndexOfAbTestPerPlacement)) {
                _tmpAbTestPerPlacement = null;
              } else {
                _tmpAbTestPerPlacement = _cursor.getString(_cursorIndexOfAbTestPerPlacement);
              }
              _tmpPublisher = new Publisher(_tmpId_1,_tmpAbTestPerPlacement);
            }
            final Device _tmpDevice;
            if (_cursor.isNull(_cursorIndexOfOs) && _cursor.isNull(_cursorIndexOfOsVersion) && _cursor.isNull(_cursorIndexOfModel) && _cursor.isNull(_cursorIndexOfVendor)) {
              _tmpDevice = null;
            } else {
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
            }
            final Privacy _tmpPrivacy;
            // The four flags are read without their own null checks; only the group as a whole is
            // tested for NULL.
            if (_cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfGdpr) && _cursor.isNull(_cursorIndexOfCcpa) && _cursor.isNull(_cursorIndexOfCoppa)) {
              _tmpPrivacy = null;
            } else {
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
            }
            final Sdk _tmpSdk;
            if (_cursor.isNull(_cursorIndexOfVersion) && _cursor.isNull(_cursorIndexOfAbId) && _cursor.isNull(_cursorIndexOfAbGroupName)) {
              _tmpSdk = null;
            } else {
              final String _tmpVersion;
              if (_cursor.isNull(_cursorIndexOfVersion)) {
                _tmpVersion = null;
              } else {
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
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
              _tmpSdk = new Sdk(_tmpVersion,_tmpAbId,_tmpAbGroupName);
            }
            final Session _tmpSession;
            // Session is null only when both the id and the start time are NULL. A Session written
            // by bind always has a start time, so it is rebuilt.
            if (_cursor.isNull(_cursorIndexOfIdSession) && _cursor.isNull(_cursorIndexOfStartedUtcMillis)) {
              _tmpSession = null;
            } else {
              final String _tmpId_2;
              if (_cursor.isNull(_cursorIndexOfIdSession)) {
                _tmpId_2 = null;
              } else {
                _tmpId_2 = _cursor.getString(_cursorIndexOfIdSession);
              }
              final long _tmpStartedUtcMillis;
              _tmpStartedUtcMillis = _cursor.getLong(_cursorIndexOfStartedUtcMillis);
              _tmpSession = new Session(_tmpId_2,_tmpStartedUtcMillis);
            }
            final User _tmpUser;
            // User is tested across all five columns. registeredUtcMillis is always bound for a
            // present User, so a stored User comes back as an object.
            if (_cursor.isNull(_cursorIndexOfRegisteredUtcMillis) && _cursor.isNull(_cursorIndexOfMainUserId) && _cursor.isNull(_cursorIndexOfIfa) && _cursor.isNull(_cursorIndexOfPublisherUserId) && _cursor.isNull(_cursorIndexOfRenreriaUserId)) {
              _tmpUser = null;
            } else {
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
            }
            final App _tmpApp;
            // App has one column, so it exists exactly when app_appVersion holds a value.
            if (_cursor.isNull(_cursorIndexOfAppVersion)) {
              _tmpApp = null;
            } else {
              final String _tmpAppVersion;
              if (_cursor.isNull(_cursorIndexOfAppVersion)) {
                _tmpAppVersion = null;
              } else {
                _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
              }
              _tmpApp = new App(_tmpAppVersion);
            }
            // The constructor takes country, app, createdUtc and isClosed after the nested groups,
            // an order that differs from the column order, so arguments must be matched by meaning
            // and not by position.
            _result = new SessionEvent(_tmpId,_tmpSessionDurationSeconds,_tmpTotalImpressions,_tmpTotalCpmMicroDollars,_tmpPublisher,_tmpDevice,_tmpPrivacy,_tmpSdk,_tmpSession,_tmpUser,_tmpCountry,_tmpApp,_tmpCreatedUtc,_tmpIsClosed);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed first and the pooled query is returned last, on both the success
          // and the failure path.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
