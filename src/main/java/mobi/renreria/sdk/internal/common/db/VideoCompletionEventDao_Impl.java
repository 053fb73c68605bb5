/*
 * Stores, deletes and reads back video completion events in one SQLite table through Room,
 * flattening each event's nested publisher, placement, network, device, privacy, SDK, session,
 * user and app objects into prefixed columns. Insertion binds all 31 columns in the fixed order of
 * its INSERT statement, delete removes a single row chosen by id, and getLatest rebuilds the row
 * with the highest id into a full event object. Each operation runs as a suspending call through
 * CoroutinesRoom on the one shared RoomDatabase, and the two writes wrap their statement in a
 * transaction. Placement types cross the database as their constant names through the two private
 * converters, and booleans are stored as 1 or 0.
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
 * Every statement helper below is tied to the same database and is built once in the constructor,
 * so later calls only bind values and run them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoCompletionEventDao_Impl implements VideoCompletionEventDao {
  // The database that owns the transactions, cursors and pooled statements used by every method
  // here.
  private final RoomDatabase __db;

  // Holds the INSERT statement and the binder that maps one event onto its 31 placeholders.
  private final EntityInsertionAdapter<VideoCompletionEvent> __insertionAdapterOfVideoCompletionEvent;

  // Pooled DELETE statement, shared across calls; each use must acquire it and then release it so
  // the next caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Only builds the statement helpers; no SQL runs until one of the DAO methods is called.
  public VideoCompletionEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter whose query text and bind order must stay in step: placeholder N in the
    // SQL is filled by bind index N.
    this.__insertionAdapterOfVideoCompletionEvent = new EntityInsertionAdapter<VideoCompletionEvent>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a conflicting row fail the statement instead of replacing the
        // existing row. The fourth value passes through nullif, so an id of 0 is sent as NULL
        // rather than 0.
        return "INSERT OR ABORT INTO `VideoCompletionEvent` (`priceMicroDollars`,`country`,`createdUtc`,`id`,`publisher_id`,`publisher_abTestPerPlacement`,`placement_id`,`placement_adUnitId`,`placement_placementType`,`placement_network_serializedName`,`placement_network_isBidNetwork`,`placement_network_version`,`device_os`,`device_osVersion`,`device_model`,`device_vendor`,`privacy_lat`,`privacy_gdpr`,`privacy_ccpa`,`privacy_coppa`,`sdk_version`,`sdk_abId`,`sdk_abGroupName`,`session_id`,`session_startedUtcMillis`,`user_registeredUtcMillis`,`user_mainUserId`,`user_ifa`,`user_publisherUserId`,`user_renreriaUserId`,`app_appVersion`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoCompletionEvent value) {
        // Indexes 1 to 4 are the event's own scalar fields, in the same order as the column list
        // above.
        stmt.bindLong(1, value.getPriceMicroDollars());
        if (value.getCountry() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCountry());
        }
        stmt.bindLong(3, value.getCreatedUtc());
        // Bound as a plain long; the SQL's nullif turns a value of 0 into NULL, while any other id
        // is stored as given.
        stmt.bindLong(4, value.getId());
        // Each nested object fills a fixed block of indexes; when the object itself is null, every
        // column in its block is bound to NULL, so the reader can later tell it was absent.
        final Publisher _tmpPublisher = value.getPublisher();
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
          // A null publisher leaves both publisher columns NULL, which getLatest reads back as a
          // null publisher.
          stmt.bindNull(5);
          stmt.bindNull(6);
        }
        // Placement covers indexes 7 to 12, including the three columns of its inner network
        // object.
        final Placement _tmpPlacement = value.getPlacement();
        if (_tmpPlacement != null) {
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
          // The network is nested one level deeper; if it is null, only indexes 10 to 12 become
          // NULL and the placement's own columns keep their values.
          final Placement.Network _tmpNetwork = _tmpPlacement.getNetwork();
          if (_tmpNetwork != null) {
            if (_tmpNetwork.getSerializedName() == null) {
              stmt.bindNull(10);
            } else {
              stmt.bindString(10, _tmpNetwork.getSerializedName());
            }
            // Booleans become 1 for true and 0 for false, so a false flag still produces a
            // non-NULL column.
            final int _tmp = _tmpNetwork.isBidNetwork() ? 1 : 0;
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
          // With no placement, all six columns of the block are NULL, including the network's
          // three.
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
        // Privacy holds only booleans, so a present Privacy always writes four non-NULL values,
        // even when every flag is false.
        final Privacy _tmpPrivacy = value.getPrivacy();
        if (_tmpPrivacy != null) {
          // For example, lat true and the other three false bind 1, 0, 0, 0 at indexes 17 to 20.
          final int _tmp_1 = _tmpPrivacy.getLat() ? 1 : 0;
          stmt.bindLong(17, _tmp_1);
          final int _tmp_2 = _tmpPrivacy.getGdpr() ? 1 : 0;
          stmt.bindLong(18, _tmp_2);
          final int _tmp_3 = _tmpPrivacy.getCcpa() ? 1 : 0;
          stmt.bindLong(19, _tmp_3);
          final int _tmp_4 = _tmpPrivacy.getCoppa() ? 1 : 0;
          stmt.bindLong(20, _tmp_4);
        } else {
          // Only a missing Privacy object leaves these four columns NULL.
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
          // The start time is a primitive and is always bound, so any non-null session writes a
          // non-NULL value at index 25.
          stmt.bindLong(25, _tmpSession.getStartedUtcMillis());
        } else {
          stmt.bindNull(24);
          stmt.bindNull(25);
        }
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
          // As with the session, the registration time is bound as a number whenever a user is
          // present.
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
        // App has a single column, so a null App and an App with a null version both end up as
        // NULL at index 31.
        final App _tmpApp = value.getApp();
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
    // The id is the only parameter; a row count of zero, when no row has that id, is not treated
    // as an error.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM videocompletionevent WHERE id == ?";
        return _query;
      }
    };
  }

  // Writes the event as a suspending call and returns once the transaction has committed or the
  // insert has thrown.
  @Override
  public Object insert(final VideoCompletionEvent videoCompletionEvent,
      final Continuation<? super Unit> continuation) {
    // The true flag tells CoroutinesRoom that the callable runs in a transaction, and the
    // continuation is resumed with the callable's result.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert runs inside an explicit transaction so that a failure, such as an ABORT on a
        // conflict, leaves no partial change behind.
        __db.beginTransaction();
        try {
          __insertionAdapterOfVideoCompletionEvent.insert(videoCompletionEvent);
          // Marks the work as committed; if the insert throws first, this line is skipped and
          // endTransaction rolls the change back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Always ends the transaction, whether the insert returned or threw, so the connection
          // is not left inside an open transaction.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes the row whose id matches; ids with no matching row change nothing.
  @Override
  public Object delete(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Takes the pooled DELETE statement; it has to be handed back through release once the
        // work is done.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // Binds the single placeholder, counted from 1 as SQLite expects.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          // Runs the DELETE; the affected row count it returns is ignored, so deleting 0 rows and
          // deleting 1 row look the same to the caller.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Returns the statement to the pool after the transaction ends, even when the delete
          // threw.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns the newest event by id, or null when the table is empty, as a suspending read.
  @Override
  public Object getLatest(final Continuation<? super VideoCompletionEvent> continuation) {
    // Sorting by id descending and keeping one row picks the highest id; for example, with ids 3,
    // 7 and 5 stored, the row with id 7 is returned.
    final String _sql = "SELECT * FROM videocompletionevent ORDER BY id DESC LIMIT 1";
    // The query has no parameters, so zero arguments are declared.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // A cancellation signal is passed along so that cancelling the coroutine can stop the running
    // query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<VideoCompletionEvent>() {
      @Override
      public VideoCompletionEvent call() throws Exception {
        // Runs the query outside a transaction; the false flag on the execute call above also
        // marks this as a read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name, not by the order of the SELECT, and a missing
          // column throws immediately instead of reading the wrong data.
          final int _cursorIndexOfPriceMicroDollars = CursorUtil.getColumnIndexOrThrow(_cursor, "priceMicroDollars");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfCreatedUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "createdUtc");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPublisherId = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher_id");
          final int _cursorIndexOfPublisherAbTestPerPlacement = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher_abTestPerPlacement");
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_id");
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
          final int _cursorIndexOfId_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfStartedUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "session_startedUtcMillis");
          final int _cursorIndexOfRegisteredUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "user_registeredUtcMillis");
          final int _cursorIndexOfMainUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_mainUserId");
          final int _cursorIndexOfIfa = CursorUtil.getColumnIndexOrThrow(_cursor, "user_ifa");
          final int _cursorIndexOfPublisherUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_publisherUserId");
          final int _cursorIndexOfRenreriaUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_renreriaUserId");
          final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_appVersion");
          final VideoCompletionEvent _result;
          // An empty cursor skips all decoding and yields null; otherwise only the first row, the
          // one with the highest id, is used.
          if(_cursor.moveToFirst()) {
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
            // Read as an int, so the id comes back as a 32-bit value even though it was written
            // with bindLong.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Publisher _tmpPublisher;
            // A nested object is rebuilt unless every one of its columns is NULL; a single
            // non-NULL column is enough to create it, with the NULL fields set to null.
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
            // All six placement columns, including the network's, must be NULL for the placement
            // to be null, which is the case the writer produces for a null placement.
            if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfAdUnitId) && _cursor.isNull(_cursorIndexOfPlacementType) && _cursor.isNull(_cursorIndexOfSerializedName) && _cursor.isNull(_cursorIndexOfIsBidNetwork) && _cursor.isNull(_cursorIndexOfVersion)) {
              _tmpPlacement = null;
            } else {
              final int _tmpId_2;
              // Primitive fields such as this id are read without a null check, unlike the String
              // fields around them.
              _tmpId_2 = _cursor.getInt(_cursorIndexOfId_1);
              final String _tmpAdUnitId;
              if (_cursor.isNull(_cursorIndexOfAdUnitId)) {
                _tmpAdUnitId = null;
              } else {
                _tmpAdUnitId = _cursor.getString(_cursorIndexOfAdUnitId);
              }
              final PlacementType _tmpPlacementType;
              // The stored text is mapped back to the enum; NULL gives a null type, and any text
              // other than the four known names throws, which fails the whole read.
              _tmpPlacementType = __PlacementType_stringToEnum(_cursor.getString(_cursorIndexOfPlacementType));
              final Placement.Network _tmpNetwork;
              // A placement whose network was null wrote NULL into these three columns, so it is
              // rebuilt with a null network while its own fields are kept.
              if (_cursor.isNull(_cursorIndexOfSerializedName) && _cursor.isNull(_cursorIndexOfIsBidNetwork) && _cursor.isNull(_cursorIndexOfVersion)) {
                _tmpNetwork = null;
              } else {
                final String _tmpSerializedName;
                if (_cursor.isNull(_cursorIndexOfSerializedName)) {
                  _tmpSerializedName = null;
                } else {
                  _tmpSerializedName = _cursor.getString(_cursorIndexOfSerializedName);
                }
                final boolean _tmpIsBidNetwork;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsBidNetwork);
                // Any non-zero value counts as true, which matches the 1 and 0 written by the
                // insert binder.
                _tmpIsBidNetwork = _tmp != 0;
                final String _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                  _tmpVersion = null;
                } else {
                  _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                }
                _tmpNetwork = new Placement.Network(_tmpSerializedName,_tmpIsBidNetwork,_tmpVersion);
              }
              _tmpPlacement = new Placement(_tmpId_2,_tmpAdUnitId,_tmpNetwork,_tmpPlacementType);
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
            // A Privacy written with all flags false has four 0 columns, not NULL, so it is
            // rebuilt as a Privacy with four false flags rather than returned as null.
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
            if (_cursor.isNull(_cursorIndexOfVersion_1) && _cursor.isNull(_cursorIndexOfAbId) && _cursor.isNull(_cursorIndexOfAbGroupName)) {
              _tmpSdk = null;
            } else {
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
            }
            final Session _tmpSession;
            // Because the insert always binds the start time for a present session, a stored
            // session with a null id still comes back as a Session.
            if (_cursor.isNull(_cursorIndexOfId_2) && _cursor.isNull(_cursorIndexOfStartedUtcMillis)) {
              _tmpSession = null;
            } else {
              final String _tmpId_3;
              if (_cursor.isNull(_cursorIndexOfId_2)) {
                _tmpId_3 = null;
              } else {
                _tmpId_3 = _cursor.getString(_cursorIndexOfId_2);
              }
              final long _tmpStartedUtcMillis;
              // Session and user times come back as the longs written through bindLong, so their
              // millisecond values are kept in full.
              _tmpStartedUtcMillis = _cursor.getLong(_cursorIndexOfStartedUtcMillis);
              _tmpSession = new Session(_tmpId_3,_tmpStartedUtcMillis);
            }
            final User _tmpUser;
            // All five user columns must be NULL for the user to come back as null.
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
            // Both a null App and an App with a null version were stored as NULL, so each is read
            // back as a null App.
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
            // The nested objects are passed to the event constructor in its own parameter order,
            // which is not the column order of the table.
            _result = new VideoCompletionEvent(_tmpPriceMicroDollars,_tmpPublisher,_tmpPlacement,_tmpDevice,_tmpPrivacy,_tmpSdk,_tmpSession,_tmpUser,_tmpCountry,_tmpApp,_tmpCreatedUtc,_tmpId);
          } else {
            // An empty table gives a null result rather than an exception.
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor and hands back the query object whether decoding returned normally
          // or threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Writes the enum constant's name as stored text; a null input returns null, so a null type
  // never reaches the switch.
  private String __PlacementType_enumToString(final PlacementType _value) {
    if (_value == null) {
      return null;
    };
    // Each of the four known constants maps to text with the same spelling, which is the exact
    // text stringToEnum expects on the way back.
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
          // Reached only by a constant other than the four handled above; the insert then fails
          // with IllegalArgumentException.
          throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Reverse of the converter above: matches the stored text exactly, so spelling and case must
  // agree with what was written.
  private PlacementType __PlacementType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    };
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
          // Text outside the four names, such as a lowercase "banner", throws here and makes
          // getLatest fail instead of returning an event.
          throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // No type converters are needed beyond the two private enum mappers in this class, so an empty
  // list is returned.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
