/*
 * Keeps S2s log entries in the SdkLog4S2sEntity table and reads or removes them by id. Inserts go
 * through one reusable adapter. The read, delete and min/max queries each prepare their own
 * statement on the connection and close it in finally. The min and max queries return ids in the
 * same id space that getLogById filters on and deleteLogByIds removes by. Each DAO method runs
 * through DBUtil.performSuspending on the shared RoomDatabase, with writes in a transaction and
 * reads read-only.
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
public final class LogDao4S2s_Impl implements LogDao4S2s {
  private final RoomDatabase __db;

  // Reused for every insertLog call. bind fills the five placeholders in the column order of its
  // INSERT.
  private final EntityInsertAdapter<SdkLog4S2sEntity> __insertAdapterOfSdkLog4S2sEntity;

  public LogDao4S2s_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSdkLog4S2sEntity = new EntityInsertAdapter<SdkLog4S2sEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here is id, time, type, name, value, and bind follows it position by
        // position. OR ABORT makes a constraint failure throw out of insertLog.
        return "INSERT OR ABORT INTO `SdkLog4S2sEntity` (`id`,`time`,`type`,`name`,`value`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final SdkLog4S2sEntity entity) {
        // id and time are primitive longs and are always bound. type, name and value bind SQL NULL
        // when their getter returns null.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTime());
        if (entity.getType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getType());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getName());
        }
        if (entity.getValue() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getValue());
        }
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // A null entity is rejected with a NullPointerException before the write transaction starts.
  @Override
  public Object insertLog(final SdkLog4S2sEntity sdklog, final Continuation<? super Unit> $completion) {
    // null check on the entity
    sdklog.getClass();
    return DBUtil.performSuspending(__db, false, true, new Function1<SQLiteConnection, Unit>() {
      @Override
      @NonNull
      public Unit invoke(@NonNull final SQLiteConnection _connection) {
        __insertAdapterOfSdkLog4S2sEntity.insert(_connection, sdklog);
        return Unit.INSTANCE;
      }
    }, $completion);
  }

  // Returns every row with startLogId <= id <= endLogId, both ends inclusive, in ascending id
  // order. For example, with ids 1 to 5 and bounds 2 and 4, it returns ids 2, 3 and 4. When
  // nothing matches it returns an empty list, never null. This includes the case where either
  // bound is null, since a comparison with NULL is never true.
  @Override
  public Object getLogById(final Long startLogId, final Long endLogId,
      final Continuation<? super List<SdkLog4S2sEntity>> $completion) {
    final String _sql = "SELECT * from SdkLog4S2sEntity where id>= ? and id<= ? order by id asc";
    return DBUtil.performSuspending(__db, true, false, new Function1<SQLiteConnection, List<SdkLog4S2sEntity>>() {
      @Override
      @NonNull
      public List<SdkLog4S2sEntity> invoke(@NonNull final SQLiteConnection _connection) {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          int _argIndex = 1;
          if (startLogId == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, startLogId);
          }
          _argIndex = 2;
          if (endLogId == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, endLogId);
          }
          final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
          final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
          final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
          final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
          final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
          final List<SdkLog4S2sEntity> _result = new ArrayList<SdkLog4S2sEntity>();
          while (_stmt.step()) {
            final SdkLog4S2sEntity _item;
            final long _tmpId;
            _tmpId = _stmt.getLong(_columnIndexOfId);
            final long _tmpTime;
            _tmpTime = _stmt.getLong(_columnIndexOfTime);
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
            _item = new SdkLog4S2sEntity(_tmpId,_tmpTime,_tmpType,_tmpName,_tmpValue);
            _result.add(_item);
          }
          return _result;
        } finally {
          _stmt.close();
        }
      }
    }, $completion);
  }

  // Deletes the rows whose id appears in ids, all in one statement. The SQL is built before the
  // block with one placeholder per array element, so three ids give IN (?,?,?). Ids without a
  // matching row are ignored.
  @Override
  public Object deleteLogByIds(final long[] ids, final Continuation<? super Unit> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM SdkLog4S2sEntity WHERE id IN (");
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
            // Placeholders are numbered from 1, so the i-th array element fills parameter i + 1.
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
          }
          // A DELETE returns no rows, so a single step runs it to completion.
          _stmt.step();
          return Unit.INSTANCE;
        } finally {
          _stmt.close();
        }
      }
    }, $completion);
  }

  // Returns the highest stored id. An aggregate without GROUP BY always yields exactly one row,
  // and coalesce turns the empty-table NULL into 0. So an empty table gives 0 rather than null.
  @Override
  public Object getMaxLogID(final Continuation<? super Long> $completion) {
    final String _sql = "SELECT coalesce(MAX(id),0) as id from SdkLog4S2sEntity";
    return DBUtil.performSuspending(__db, true, false, new Function1<SQLiteConnection, Long>() {
      @Override
      public Long invoke(@NonNull final SQLiteConnection _connection) {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          final Long _result;
          if (_stmt.step()) {
            final Long _tmp;
            // Column 0 is read by position because the query selects exactly one column.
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

  // Returns the lowest stored id. Through the same coalesce as getMaxLogID, an empty table gives
  // 0.
  @Override
  public Object getMinLogID(final Continuation<? super Long> $completion) {
    final String _sql = "SELECT coalesce(MIN(id),0) as id from SdkLog4S2sEntity";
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
