/*
 * Keeps URL rows of (url, id) in a SQLite table managed by Room, with operations to add a row,
 * remove a given row and read the row with the highest id. Inserts and deletes go through adapters
 * built once in the constructor, and each runs in a transaction that commits only if no exception
 * is thrown. Every method hands its work to CoroutinesRoom.execute with a Continuation, so Kotlin
 * callers suspend until the database call finishes.
 */
package mobi.renreria.sdk.internal.common.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UrlGetRequestDao_Impl implements UrlGetRequestDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UrlGetRequest> __insertionAdapterOfUrlGetRequest;

  private final EntityDeletionOrUpdateAdapter<UrlGetRequest> __deletionAdapterOfUrlGetRequest;

  public UrlGetRequestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUrlGetRequest = new EntityInsertionAdapter<UrlGetRequest>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL so that SQLite can assign it when id is an
        // integer primary key. An id of 12 is stored as 12. A conflicting id makes the insert
        // throw because of OR ABORT.
        return "INSERT OR ABORT INTO `UrlGetRequest` (`url`,`id`) VALUES (?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UrlGetRequest value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        stmt.bindLong(2, value.getId());
      }
    };
    // The delete matches by id alone and ignores the url, so any UrlGetRequest carrying the right
    // id removes that row.
    this.__deletionAdapterOfUrlGetRequest = new EntityDeletionOrUpdateAdapter<UrlGetRequest>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UrlGetRequest` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UrlGetRequest value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public Object insert(final UrlGetRequest url, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUrlGetRequest.insert(url);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // handle deletes the row with the entity's id. The count of affected rows is discarded, so a row
  // that is already gone goes unnoticed.
  @Override
  public Object delete(final UrlGetRequest urlGetRequest, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfUrlGetRequest.handle(urlGetRequest);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getLatest(final Continuation<? super UrlGetRequest> continuation) {
    // Picks the single row with the highest id. A cancellation signal lets the caller's coroutine
    // cancel the read.
    final String _sql = "SELECT * FROM urlgetrequest ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UrlGetRequest>() {
      @Override
      public UrlGetRequest call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final UrlGetRequest _result;
          // An empty table yields null rather than an exception.
          if(_cursor.moveToFirst()) {
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result = new UrlGetRequest(_tmpUrl,_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even when column lookup throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
