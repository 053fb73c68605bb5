/*
 * Saves, deletes and reads back ImpressionEvent rows through Room, flattening each event's nested
 * Publisher, Placement (with its Network), Device, Privacy, Sdk, Session, User and App objects
 * into prefixed columns of the single impressionevent table. The constructor builds a cached
 * insert adapter and a shared delete statement once on the given RoomDatabase. insert and delete
 * reuse them inside write transactions, while getLatest runs a one-row query and rebuilds the
 * nested objects from the cursor. Each DAO method takes a Continuation and returns whatever
 * CoroutinesRoom.execute returns, which is how Kotlin suspend functions look from Java.
 * PlacementType values are stored as their constant names through two private mapping helpers.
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
 * Implements ImpressionEventDao on one RoomDatabase; the instance holds only that database and two
 * reusable statement helpers, so callers can share one DAO object across coroutines.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImpressionEventDao_Impl implements ImpressionEventDao {
  // Database every method runs against; it is also passed to both statement helpers so they
  // compile their SQL on this connection.
  private final RoomDatabase __db;

  // Insert helper whose createQuery and bind methods below fix the column order; it is reused for
  // every insert call.
  private final EntityInsertionAdapter<ImpressionEvent> __insertionAdapterOfImpressionEvent;

  // Reusable DELETE statement; each delete call must acquire it and release it again so later
  // calls can use it.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Builds the two helpers once; nothing is written to the database here.
  public ImpressionEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter pairs the SQL text with bind, and the 32 placeholders in the column list must
    // line up one to one with the parameter indexes used in bind.
    this.__insertionAdapterOfImpressionEvent = new EntityInsertionAdapter<ImpressionEvent>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint clash throw instead of replacing a row. nullif(?, 0)
        // turns an id of 0 into NULL, so an event that has not been saved yet (id 0) does not
        // store a literal 0 as its id.
        return "INSERT OR ABORT INTO `ImpressionEvent` (`priceMicroDollars`,`country`,`impressionLatencyMillis`,`createdUtc`,`id`,`publisher_id`,`publisher_abTestPerPlacement`,`placement_id`,`placement_adUnitId`,`placement_placementType`,`placement_network_serializedName`,`placement_network_isBidNetwork`,`placement_network_version`,`device_os`,`device_osVersion`,`device_model`,`device_vendor`,`privacy_lat`,`privacy_gdpr`,`privacy_ccpa`,`privacy_coppa`,`sdk_version`,`sdk_abId`,`sdk_abGroupName`,`session_id`,`session_startedUtcMillis`,`user_registeredUtcMillis`,`user_mainUserId`,`user_ifa`,`user_publisherUserId`,`user_renreriaUserId`,`app_appVersion`) VALUES (?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds one event into the compiled statement. Each nested object that is null binds NULL to
      // every one of its columns, and that all-NULL pattern is what getLatest later reads back as
      // a null object.
      @Override
      public void bind(SupportSQLiteStatement stmt, ImpressionEvent value) {
        // Price, latency and creation time are primitive longs and are always bound as values,
        // never NULL.
        stmt.bindLong(1, value.getPriceMicroDollars());
        // Nullable strings choose between bindNull and bindString because bindString does not
        // accept a null value.
        if (value.getCountry() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCountry());
        }
        stmt.bindLong(3, value.getImpressionLatencyMillis());
        stmt.bindLong(4, value.getCreatedUtc());
        // Parameter 5 is the id that the nullif in the SQL checks against zero; for example, id 0
        // is stored as NULL and id 7 is stored as 7.
        stmt.bindLong(5, value.getId());
        // Publisher fills parameters 6 and 7; its two strings may each be null on their own.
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
          // Null publisher: both of its columns become NULL, so the row reads back with a null
          // Publisher.
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
        // Placement spans parameters 8 to 13, with its nested Network taking 11 to 13, so a null
        // Placement must clear all six.
        final Placement _tmpPlacement = value.getPlacement();
        if (_tmpPlacement != null) {
          // The placement id is a primitive int and is bound even when the other placement fields
          // are null.
          stmt.bindLong(8, _tmpPlacement.getId());
          if (_tmpPlacement.getAdUnitId() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpPlacement.getAdUnitId());
          }
          // A null placement type is stored as NULL; otherwise its constant name is stored, for
          // example Banner becomes the text "Banner".
          if (_tmpPlacement.getPlacementType() == null) {
            stmt.bindNull(10);
          } else {
            final String _tmp;
            _tmp = __PlacementType_enumToString(_tmpPlacement.getPlacementType());
            stmt.bindString(10, _tmp);
          }
          // A null Network clears only parameters 11 to 13, which leaves the placement's own
          // columns 8 to 10 as bound above.
          final Placement.Network _tmpNetwork = _tmpPlacement.getNetwork();
          if (_tmpNetwork != null) {
            if (_tmpNetwork.getSerializedName() == null) {
              stmt.bindNull(11);
            } else {
              stmt.bindString(11, _tmpNetwork.getSerializedName());
            }
            final int _tmp_1;
            // SQLite has no boolean type, so true is stored as 1 and false as 0; getLatest turns
            // any nonzero value back into true.
            _tmp_1 = _tmpNetwork.isBidNetwork() ? 1 : 0;
            stmt.bindLong(12, _tmp_1);
            if (_tmpNetwork.getVersion() == null) {
              stmt.bindNull(13);
            } else {
              stmt.bindString(13, _tmpNetwork.getVersion());
            }
          } else {
            // With a null network, the isBidNetwork column is NULL rather than 0, which lets
            // getLatest tell a missing network apart from a network that is not a bid network.
            stmt.bindNull(11);
            stmt.bindNull(12);
            stmt.bindNull(13);
          }
        } else {
          // Null placement: all six placement and network columns are NULL.
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
        }
        // Device fills parameters 14 to 17 with four independently nullable strings.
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
        // Privacy fills parameters 18 to 21. Each flag is a primitive boolean stored as 1 or 0, so
        // a non-null Privacy never leaves any of these columns NULL.
        final Privacy _tmpPrivacy = value.getPrivacy();
        if (_tmpPrivacy != null) {
          final int _tmp_2;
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
          // Only a null Privacy object puts NULL in these four columns; getLatest relies on that
          // to return null privacy.
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
        }
        // Sdk fills parameters 22 to 24 with nullable strings.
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
        // Session fills parameters 25 and 26. The start time is a primitive long, so a non-null
        // Session always writes column 26.
        final Session _tmpSession = value.getSession();
        if (_tmpSession != null) {
          if (_tmpSession.getId() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpSession.getId());
          }
          // Because this long is always bound, a non-null Session always reads back as non-null,
          // even when its id is null.
          stmt.bindLong(26, _tmpSession.getStartedUtcMillis());
        } else {
          stmt.bindNull(25);
          stmt.bindNull(26);
        }
        // User fills parameters 27 to 31. The registration time is a primitive long and the four
        // identifiers are nullable strings.
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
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
        // App fills the last parameter, 32. An App whose version is null stores the same NULL as a
        // missing App, so both read back as a null App.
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
    // Delete removes a row by its primary id; the single placeholder is bound on each call.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM impressionevent WHERE id == ?";
        return _query;
      }
    };
  }

  // Suspends until the row is written and then completes with Unit. A constraint failure from
  // INSERT OR ABORT surfaces as an exception through the continuation.
  @Override
  public Object insert(final ImpressionEvent impressionEvent,
      final Continuation<? super Unit> continuation) {
    // Passing true runs the callable as a write inside Room's transaction handling for coroutines.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction around a single insert means a thrown exception reaches
        // endTransaction without setTransactionSuccessful, so the partial write is rolled back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfImpressionEvent.insert(impressionEvent);
          // Marking success must come after the insert and before endTransaction in finally,
          // because that mark is what makes endTransaction commit rather than roll back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes the row whose id matches. An id with no row deletes nothing and still completes
  // normally with Unit.
  @Override
  public Object delete(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquiring the shared statement hands out its cached compiled form; every acquire has a
        // matching release in the finally block below.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // The id is bound before the transaction opens; binding does not touch the database
        // contents.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of rows removed, but the count is dropped here,
          // so callers cannot tell whether a row existed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction, so the statement goes back to the shared helper on
          // both the success path and the failure path.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  // Completes with the event that has the highest id, or null when the table is empty.
  @Override
  public Object getLatest(final Continuation<? super ImpressionEvent> continuation) {
    // Sorting on id DESC and keeping one row picks the newest event, assuming ids grow as rows are
    // added; created time plays no part in the order.
    final String _sql = "SELECT * FROM impressionevent ORDER BY id DESC LIMIT 1";
    // The query takes zero bind arguments; the acquired query object is released in the finally
    // block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is passed to CoroutinesRoom.execute together with false, so this read runs
    // outside a write transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ImpressionEvent>() {
      @Override
      public ImpressionEvent call() throws Exception {
        // The cursor must be closed on every path, which the finally block at the end of this
        // callable does.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so the order of SELECT * does not matter; a
          // column missing from the table makes getColumnIndexOrThrow throw before any row is
          // read.
          final int _cursorIndexOfPriceMicroDollars = CursorUtil.getColumnIndexOrThrow(_cursor, "priceMicroDollars");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfImpressionLatencyMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "impressionLatencyMillis");
          final int _cursorIndexOfCreatedUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "createdUtc");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // The numbered suffixes only tell apart same-named fields of different objects: _Id_1 is
          // publisher_id, _Id_2 is placement_id, _Id_3 is session_id and _Version_1 is
          // sdk_version.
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
          // The value stays null unless moveToFirst finds a row.
          final ImpressionEvent _result;
          // moveToFirst returns false on an empty result, which sends control to the branch that
          // returns null.
          if (_cursor.moveToFirst()) {
            final long _tmpPriceMicroDollars;
            _tmpPriceMicroDollars = _cursor.getLong(_cursorIndexOfPriceMicroDollars);
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final long _tmpImpressionLatencyMillis;
            _tmpImpressionLatencyMillis = _cursor.getLong(_cursorIndexOfImpressionLatencyMillis);
            final long _tmpCreatedUtc;
            _tmpCreatedUtc = _cursor.getLong(_cursorIndexOfCreatedUtc);
            final int _tmpId;
            // The id is read as an int to match the int parameter of delete.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Publisher _tmpPublisher;
            // A Publisher is rebuilt only when at least one of its two columns is non-NULL. For
            // example, publisher_id "p1" with publisher_abTestPerPlacement NULL gives
            // Publisher("p1", null), while two NULLs give a null Publisher.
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
              // The Publisher constructor takes id first and then abTestPerPlacement, the same
              // order as their columns.
              _tmpPublisher = new Publisher(_tmpId_1,_tmpAbTestPerPlacement);
            } else {
              _tmpPublisher = null;
            }
            final Placement _tmpPlacement;
            // The Placement check covers all six placement and network columns, so a placement
            // whose only non-NULL data sits in its network still yields a Placement object.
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
              final String _tmp;
              // The placement type is read as text; a NULL column gives null text, which the
              // helper maps to a null PlacementType, while unknown text makes the helper throw and
              // fails the whole read.
              _tmp = _cursor.getString(_cursorIndexOfPlacementType);
              _tmpPlacementType = __PlacementType_stringToEnum(_tmp);
              final Placement.Network _tmpNetwork_1;
              // Network is rebuilt only if any of its three columns holds a value. A stored 0 for
              // isBidNetwork counts as a value, so a network with only that flag set still comes
              // back.
              if (!(_cursor.isNull(_cursorIndexOfSerializedName) && _cursor.isNull(_cursorIndexOfIsBidNetwork) && _cursor.isNull(_cursorIndexOfVersion))) {
                final String _tmpSerializedName;
                if (_cursor.isNull(_cursorIndexOfSerializedName)) {
                  _tmpSerializedName = null;
                } else {
                  _tmpSerializedName = _cursor.getString(_cursorIndexOfSerializedName);
                }
                final boolean _tmpIsBidNetwork;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsBidNetwork);
                // Any nonzero integer reads as true and 0 reads as false, which mirrors the 1/0
                // written by bind.
                _tmpIsBidNetwork = _tmp_1 != 0;
                final String _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                  _tmpVersion = null;
                } else {
                  _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                }
                // The Network constructor takes serializedName, isBidNetwork and version, in the
                // same order as their columns.
                _tmpNetwork_1 = new Placement.Network(_tmpSerializedName,_tmpIsBidNetwork,_tmpVersion);
              } else {
                _tmpNetwork_1 = null;
              }
              // The Placement constructor order (id, adUnitId, network, placementType) differs
              // from the column order, so the arguments must be kept in this order when fields
              // change.
              _tmpPlacement = new Placement(_tmpId_2,_tmpAdUnitId,_tmpNetwork_1,_tmpPlacementType);
            } else {
              _tmpPlacement = null;
            }
            final Device _tmpDevice;
            // A Device is rebuilt when any of its four string columns is non-NULL; each string
            // keeps its own null.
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
            } else {
              _tmpDevice = null;
            }
            final Privacy _tmpPrivacy;
            // A Privacy is rebuilt when any flag column is non-NULL, and each flag becomes true
            // only for a nonzero value.
            if (!(_cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfGdpr) && _cursor.isNull(_cursorIndexOfCcpa) && _cursor.isNull(_cursorIndexOfCoppa))) {
              final boolean _tmpLat;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfLat);
              _tmpLat = _tmp_2 != 0;
              final boolean _tmpGdpr;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfGdpr);
              _tmpGdpr = _tmp_3 != 0;
              final boolean _tmpCcpa;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfCcpa);
              _tmpCcpa = _tmp_4 != 0;
              final boolean _tmpCoppa;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfCoppa);
              _tmpCoppa = _tmp_5 != 0;
              _tmpPrivacy = new Privacy(_tmpLat,_tmpGdpr,_tmpCcpa,_tmpCoppa);
            } else {
              _tmpPrivacy = null;
            }
            final Sdk _tmpSdk;
            // An Sdk is rebuilt when any of its version, abId or abGroupName columns is non-NULL.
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
            } else {
              _tmpSdk = null;
            }
            final Session _tmpSession;
            // A Session is rebuilt when either its id or its start time column is non-NULL.
            if (!(_cursor.isNull(_cursorIndexOfId_3) && _cursor.isNull(_cursorIndexOfStartedUtcMillis))) {
              final String _tmpId_3;
              if (_cursor.isNull(_cursorIndexOfId_3)) {
                _tmpId_3 = null;
              } else {
                _tmpId_3 = _cursor.getString(_cursorIndexOfId_3);
              }
              final long _tmpStartedUtcMillis;
              // The start time is a primitive long, read directly without a NULL check.
              _tmpStartedUtcMillis = _cursor.getLong(_cursorIndexOfStartedUtcMillis);
              _tmpSession = new Session(_tmpId_3,_tmpStartedUtcMillis);
            } else {
              _tmpSession = null;
            }
            final User _tmpUser;
            // A User is rebuilt when any of its five columns is non-NULL; bind always writes the
            // registration time for a non-null User, so a stored User never reads back as null.
            if (!(_cursor.isNull(_cursorIndexOfRegisteredUtcMillis) && _cursor.isNull(_cursorIndexOfMainUserId) && _cursor.isNull(_cursorIndexOfIfa) && _cursor.isNull(_cursorIndexOfPublisherUserId) && _cursor.isNull(_cursorIndexOfRenreriaUserId))) {
              final long _tmpRegisteredUtcMillis;
              // The registration time is read as a primitive long; the four identifier strings
              // that follow each keep their own null.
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
            // An App exists only when app_appVersion is non-NULL, which makes the inner null
            // branch unreachable, so the App always gets a real version string.
            if (!_cursor.isNull(_cursorIndexOfAppVersion)) {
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
            // The ImpressionEvent constructor order differs from the column order, with price
            // first and id last, so it must be checked against the entity whenever fields are
            // added or moved.
            _result = new ImpressionEvent(_tmpPriceMicroDollars,_tmpPublisher,_tmpPlacement,_tmpDevice,_tmpPrivacy,_tmpSdk,_tmpSession,_tmpUser,_tmpCountry,_tmpImpressionLatencyMillis,_tmpApp,_tmpCreatedUtc,_tmpId);
          } else {
            // An empty table ends here, and the continuation receives null.
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the query in finally also covers a converter
          // exception or a missing-column exception thrown above.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Maps a PlacementType to the text stored in placement_placementType; null maps to null.
  private String __PlacementType_enumToString(final PlacementType _value) {
      if (_value == null) {
        return null;
      }
      // Each listed constant maps to its own name, for example Rewarded maps to "Rewarded", which
      // is the exact text the reverse helper expects.
      switch(_value) {
        case Banner: return "Banner";
        case Interstitial: return "Interstitial";
        case Rewarded: return "Rewarded";
        case Unknown: return "Unknown";
        // A PlacementType constant not listed above lands here and makes the insert throw
        // IllegalArgumentException before anything is written.
        default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: "  + _value);
      }
    }

  // Turns stored text back into a PlacementType; null text gives null.
  private PlacementType __PlacementType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    // Matching is exact and case-sensitive, so "banner" or " Banner" would not match any case.
    switch(_value) {
      case "Rewarded": return PlacementType.Rewarded;
      case "Interstitial": return PlacementType.Interstitial;
      case "Unknown": return PlacementType.Unknown;
      case "Banner": return PlacementType.Banner;
      // Any unmatched text makes getLatest fail with IllegalArgumentException rather than return
      // an event with a guessed type.
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Returns an empty list because no separate type converter classes are needed: the only custom
  // mapping, PlacementType, is handled by the two private helpers above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
