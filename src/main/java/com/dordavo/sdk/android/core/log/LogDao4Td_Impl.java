/*
 * Stores Td log entries in the SdkLog4TdEntity table and lets them be read back, counted by id
 * bounds, and deleted. Inserts use one adapter built in the constructor, whose bind must follow
 * the column order id, type, name, value, time. The range read, the batch delete and the min/max
 * queries each prepare a statement on the connection that performSuspending supplies, and close it
 * in finally. Writes run in a transaction on the shared RoomDatabase, and reads run read-only.
 */
package com.dordavo.sdk.android.core.log;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogDao4Td_Impl implements LogDao4Td {
  private final RoomDatabase __db;

  // Reused for every insertLog call, so the INSERT text and the bind order are defined only once.
  private final EntityInsertAdapter<SdkLog4TdEntity> __insertAdapterOfSdkLog4TdEntity;

  public LogDao4Td_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSdkLog4TdEntity = new EntityInsertAdapter<SdkLog4TdEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // time is the last column here, so it takes parameter 5. OR ABORT makes a constraint
        // failure throw out of insertLog.
        return "INSERT OR ABORT INTO `SdkLog4TdEntity` (`id`,`type`,`name`,`value`,`time`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final SdkLog4TdEntity entity) {
        // The id is bound as given. type, name and value become SQL NULL when null, because
        // bindText needs a non-null String.
        statement.bindLong(1, entity.getId());
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getType());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getName());
        }
        if (entity.getValue() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getValue());
        }
        statement.bindLong(5, entity.getTime());
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // getClass throws NullPointerException for a null entity before the write transaction begins.
  @Override
  public Object insertLog(final SdkLog4TdEntity tdlog, final Continuation<? super Unit> $completion) {
    // null check on the entity
    tdlog.getClass();
    return DBUtil.performSuspending(__db, false, true, new Function1<SQLiteConnection, Unit>() {
      @Override
      @NonNull
      public Unit invoke(@NonNull final SQLiteConnection _connection) {
        __insertAdapterOfSdkLog4TdEntity.insert(_connection, tdlog);
        return Unit.INSTANCE;
      }
    }, $completion);
  }

  // Returns the rows with minID <= id <= maxID, both inclusive, sorted ascending. For example,
  // bounds 10 and 12 over ids 9 to 13 give 10, 11 and 12. A null bound matches nothing, so the
  // result is an empty list rather than null.
  @Override
  public Object getLogByLaunchedID(final Long minID, final Long maxID,
      final Continuation<? super List<SdkLog4TdEntity>> $completion) {
    final String _sql = "SELECT * from SdkLog4TdEntity where id>= ? and id<= ? order by id asc";
    return DBUtil.performSuspending(__db, true, false, new Function1<SQLiteConnection, List<SdkLog4TdEntity>>() {
      @Override
      @NonNull
      public List<SdkLog4TdEntity> invoke(@NonNull final SQLiteConnection _connection) {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          int _argIndex = 1;
          if (minID == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, minID);
          }
          _argIndex = 2;
          if (maxID == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, maxID);
          }
          final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
          final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
          final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
          final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
          // Column positions are looked up by name, so SELECT * is read correctly whatever the
          // table's physical order. A missing column throws.
          final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
          final List<SdkLog4TdEntity> _result = new ArrayList<SdkLog4TdEntity>();
          while (_stmt.step()) {
            final SdkLog4TdEntity _item;
            final long _tmpId;
            _tmpId = _stmt.getLong(_columnIndexOfId);
            final String _tmpType;
            if (_stmt.isNull(_columnIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _stmt.getText(_columnIndexOfType);
            }
            final String _tmpName;
            if (_stmt.isNull(_columnIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _stmt.getText(_columnIndexOfName);
            }
            final String _tmpValue;
            if (_stmt.isNull(_columnIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _stmt.getText(_columnIndexOfValue);
            }
            final long _tmpTime;
            _tmpTime = _stmt.getLong(_columnIndexOfTime);
            // The constructor takes the fields in the table's own order, with time last.
            _item = new SdkLog4TdEntity(_tmpId,_tmpType,_tmpName,_tmpValue,_tmpTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _stmt.close();
        }
      }
    }, $completion);
  }

  // Builds DELETE ... IN with one placeholder per id. For example, two ids give IN (?,?). The
  // statement is then run once inside a write transaction. Ids that match no row are skipped.
  @Override
  public Object deleteLogByIds(final long[] ids, final Continuation<? super Unit> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM SdkLog4TdEntity WHERE id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.length);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, false, true, new Function1<SQLiteConnection, Unit>() {
      @Override
      @NonNull
      public Unit invoke(@NonNull final SQLiteConnection _connection) {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          int _argIndex = 1;
          for (long _item : ids) {
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
          }
          // One step executes the DELETE, since it produces no result rows.
          _stmt.step();
          return Unit.INSTANCE;
        } finally {
          _stmt.close();
        }
      }
    }, $completion);
  }

  // Returns the highest id. The aggregate always yields one row, and coalesce maps an empty table
  // to 0 instead of null.
  @Override
  public Object getMaxLogID(final Continuation<? super Long> $completion) {
    final String _sql = "SELECT coalesce(MAX(id),0) as id from SdkLog4TdEntity";
    return DBUtil.performSuspending(__db, true, false, new Function1<SQLiteConnection, Long>() {
      @Override
      public Long invoke(@NonNull final SQLiteConnection _connection) {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          final Long _result;
          if (_stmt.step()) {
            final Long _tmp;
            // The single result column is read by index 0.
            if (_stmt.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _stmt.close();
        }
      }
    }, $completion);
  }

  // Returns the lowest id, or 0 for an empty table, through the same coalesce pattern as
  // getMaxLogID.
  @Override
  public Object getMinLogID(final Continuation<? super Long> $completion) {
    final String _sql = "SELECT coalesce(MIN(id),0) as id from SdkLog4TdEntity";
    return DBUtil.performSuspending(__db, true, false, new Function1<SQLiteConnection, Long>() {
      @Override
      public Long invoke(@NonNull final SQLiteConnection _connection) {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          final Long _result;
          if (_stmt.step()) {
            final Long _tmp;
            if (_stmt.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _stmt.close();
        }
      }
    }, $completion);
  }
}
