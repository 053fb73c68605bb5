/*
 * Stores per-placement ad show counters in the AdCap table, with a day window and an hour window
 * each made of a show count and a nullable start time in UTC milliseconds. Single writes
 * (insert-or-replace, day reset, hour reset) are suspending calls that run their statement inside
 * an explicit transaction on the shared RoomDatabase. Reads come either as a one-shot suspending
 * get or as a Flow that re-queries whenever the adcap table changes. The two compound operations
 * delegate to the interface's default bodies wrapped in withTransaction, so their several steps
 * commit or roll back together.
 */
package mobi.renreria.sdk.internal.common.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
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
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdCapDao_Impl implements AdCapDao {
  private final RoomDatabase __db;

  // Writes all five AdCap columns in one statement; because of OR REPLACE, a row that clashes on a
  // unique key is replaced instead of making the insert fail.
  private final EntityInsertionAdapter<AdCap> __insertionAdapterOfAdCap;

  // Day and hour resets each keep one reusable prepared statement; callers must acquire it, bind,
  // and release it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfResetDayData;

  private final SharedSQLiteStatement __preparedStmtOfResetHourData;

  public AdCapDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdCap = new EntityInsertionAdapter<AdCap>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AdCap` (`placementId`,`dayAdsShown`,`dayStartUtcMillis`,`hourAdsShown`,`hourStartUtcMillis`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AdCap entity) {
        // Parameter positions follow the column order in the INSERT text, so reordering either one
        // requires changing the other.
        statement.bindLong(1, entity.getPlacementId());
        statement.bindLong(2, entity.getDayAdsShown());
        // A null start time is stored as SQL NULL rather than 0, so the two stay distinguishable
        // on read.
        if (entity.getDayStartUtcMillis() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getDayStartUtcMillis());
        }
        statement.bindLong(4, entity.getHourAdsShown());
        if (entity.getHourStartUtcMillis() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getHourStartUtcMillis());
        }
      }
    };
    this.__preparedStmtOfResetDayData = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        // Clears only the day window of one placement, setting its count to 0 and its start time
        // to NULL while leaving the hour columns as they are.
        final String _query = "\n"
                + "        UPDATE adcap \n"
                + "        SET dayStartUtcMillis = NULL,\n"
                + "        dayAdsShown = 0\n"
                + "        WHERE placementId == ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfResetHourData = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        // Mirror of the day reset for the hour window, leaving the day columns untouched.
        final String _query = "\n"
                + "        UPDATE adcap \n"
                + "        SET hourStartUtcMillis = NULL,\n"
                + "        hourAdsShown = 0\n"
                + "        WHERE placementId == ?\n"
                + "        ";
        return _query;
      }
    };
  }

  @Override
  public Object insertOrUpdate(final AdCap adCap, final Continuation<? super Unit> $completion) {
    // The true argument marks the callable as transactional, which the explicit begin/end pair
    // below carries out.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
        // back before the exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAdCap.insert(adCap);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object resetDayData(final int placementId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before binding and released in the finally block, so the
        // shared slot is freed even when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetDayData.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, placementId);
        __db.beginTransaction();
        try {
          // The affected-row count is discarded; a placementId with no row updates nothing and
          // raises no error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfResetDayData.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object resetHourData(final int placementId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Same acquire, bind, transaction and release order as the day reset, against the hour
        // statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetHourData.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, placementId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfResetHourData.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<AdCap> getAsFlow(final int placementId) {
    // LIMIT 1 together with moveToFirst means at most one row is read; a missing placement
    // produces null.
    final String _sql = "SELECT * FROM adcap WHERE placementId == ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, placementId);
    // Room's invalidation tracking on the adcap table reruns the callable after each change to
    // that table and emits the new result; false means each read runs outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"adcap"}, new Callable<AdCap>() {
      @Override
      @Nullable
      public AdCap call() throws Exception {
        // The bound statement is reused on every re-query, so it is not released here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name and throw if a column is missing, so the
          // mapping does not depend on SELECT * column order.
          final int _cursorIndexOfPlacementId = CursorUtil.getColumnIndexOrThrow(_cursor, "placementId");
          final int _cursorIndexOfDayAdsShown = CursorUtil.getColumnIndexOrThrow(_cursor, "dayAdsShown");
          final int _cursorIndexOfDayStartUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dayStartUtcMillis");
          final int _cursorIndexOfHourAdsShown = CursorUtil.getColumnIndexOrThrow(_cursor, "hourAdsShown");
          final int _cursorIndexOfHourStartUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "hourStartUtcMillis");
          final AdCap _result;
          if (_cursor.moveToFirst()) {
            final int _tmpPlacementId;
            _tmpPlacementId = _cursor.getInt(_cursorIndexOfPlacementId);
            final int _tmpDayAdsShown;
            _tmpDayAdsShown = _cursor.getInt(_cursorIndexOfDayAdsShown);
            final Long _tmpDayStartUtcMillis;
            // Null checks keep an unset start time as null instead of letting getLong turn it into
            // 0.
            if (_cursor.isNull(_cursorIndexOfDayStartUtcMillis)) {
              _tmpDayStartUtcMillis = null;
            } else {
              _tmpDayStartUtcMillis = _cursor.getLong(_cursorIndexOfDayStartUtcMillis);
            }
            final int _tmpHourAdsShown;
            _tmpHourAdsShown = _cursor.getInt(_cursorIndexOfHourAdsShown);
            final Long _tmpHourStartUtcMillis;
            if (_cursor.isNull(_cursorIndexOfHourStartUtcMillis)) {
              _tmpHourStartUtcMillis = null;
            } else {
              _tmpHourStartUtcMillis = _cursor.getLong(_cursorIndexOfHourStartUtcMillis);
            }
            _result = new AdCap(_tmpPlacementId,_tmpDayAdsShown,_tmpDayStartUtcMillis,_tmpHourAdsShown,_tmpHourStartUtcMillis);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The flow's statement lives as long as this callable and is released only when the
        // callable is finalized.
        _statement.release();
      }
    });
  }

  @Override
  public Object incrementAdShowCountAndTrySetDayHourStartTime(final int placementId,
      final long utcNowMillis, final Continuation<? super Unit> $completion) {
    // withTransaction runs the default body, which may issue several DAO calls, in one
    // transaction; inner calls made with the transactional flag join it rather than committing
    // separately.
    return RoomDatabaseKt.withTransaction(__db, (Function1<Continuation<? super Unit>, Object>) (__cont) -> AdCapDao.DefaultImpls.incrementAdShowCountAndTrySetDayHourStartTime(AdCapDao_Impl.this, placementId, utcNowMillis, __cont), $completion);
  }

  @Override
  public Object resetDayAndHourData(final int placementId, final Continuation<? super Unit> $completion) {
    // Resetting both windows runs under one transaction, so day and hour data are never left half
    // reset.
    return RoomDatabaseKt.withTransaction(__db, (Function1<Continuation<? super Unit>, Object>) (__cont) -> AdCapDao.DefaultImpls.resetDayAndHourData(AdCapDao_Impl.this, placementId, __cont), $completion);
  }

  @Override
  public Object get(final int placementId, final Continuation<? super AdCap> $completion) {
    final String _sql = "SELECT * FROM adcap WHERE placementId == ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, placementId);
    // The cancellation signal lets a cancelled coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A single read needs no transaction, hence false.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AdCap>() {
      @Override
      @Nullable
      public AdCap call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPlacementId = CursorUtil.getColumnIndexOrThrow(_cursor, "placementId");
          final int _cursorIndexOfDayAdsShown = CursorUtil.getColumnIndexOrThrow(_cursor, "dayAdsShown");
          final int _cursorIndexOfDayStartUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dayStartUtcMillis");
          final int _cursorIndexOfHourAdsShown = CursorUtil.getColumnIndexOrThrow(_cursor, "hourAdsShown");
          final int _cursorIndexOfHourStartUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "hourStartUtcMillis");
          final AdCap _result;
          if (_cursor.moveToFirst()) {
            final int _tmpPlacementId;
            _tmpPlacementId = _cursor.getInt(_cursorIndexOfPlacementId);
            final int _tmpDayAdsShown;
            _tmpDayAdsShown = _cursor.getInt(_cursorIndexOfDayAdsShown);
            final Long _tmpDayStartUtcMillis;
            if (_cursor.isNull(_cursorIndexOfDayStartUtcMillis)) {
              _tmpDayStartUtcMillis = null;
            } else {
              _tmpDayStartUtcMillis = _cursor.getLong(_cursorIndexOfDayStartUtcMillis);
            }
            final int _tmpHourAdsShown;
            _tmpHourAdsShown = _cursor.getInt(_cursorIndexOfHourAdsShown);
            final Long _tmpHourStartUtcMillis;
            if (_cursor.isNull(_cursorIndexOfHourStartUtcMillis)) {
              _tmpHourStartUtcMillis = null;
            } else {
              _tmpHourStartUtcMillis = _cursor.getLong(_cursorIndexOfHourStartUtcMillis);
            }
            _result = new AdCap(_tmpPlacementId,_tmpDayAdsShown,_tmpDayStartUtcMillis,_tmpHourAdsShown,_tmpHourStartUtcMillis);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the flow version, the one-shot query releases its statement right after the
          // single read.
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // An empty list, so this DAO registers no type converters.
    return Collections.emptyList();
  }
}
