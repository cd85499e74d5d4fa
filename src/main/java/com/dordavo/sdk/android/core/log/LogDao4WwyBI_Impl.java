/*
 * Stores and reads SdkLog4WwyEntity rows in a Room database through suspending calls, each
 * returning Object and finishing through the given Continuation. Inserts and deletes run through
 * DBUtil.performSuspending as writes inside a transaction, while every query runs read-only
 * without one. A single insert adapter, built in the constructor, turns an entity into the eight
 * bound parameters of its INSERT. Each query instead prepares its own statement, binds its
 * arguments, steps through the rows and closes the statement in a finally block. List queries
 * return rows ordered by id ascending, and the MAX/MIN helpers report 0 for an empty table.
 */
package com.dordavo.sdk.android.core.log;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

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

public final class LogDao4WwyBI_Impl implements LogDao4WwyBI {
  /**
   * Every call borrows its connection from this database through performSuspending.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by every insertLog call; it holds the INSERT text and the order in which
   * columns are bound.
   */
  private final EntityInsertAdapter<SdkLog4WwyEntity> __insertAdapterOfSdkLog4WwyEntity;

  public LogDao4WwyBI_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSdkLog4WwyEntity = new EntityInsertAdapter<SdkLog4WwyEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT means a constraint conflict, such as a repeated key, aborts the statement and
        // throws instead of replacing the existing row. The id is bound exactly as given,
        // including 0.
        return "INSERT OR ABORT INTO `SdkLog4WwyEntity` (`id`,`launcher_id`,`msg_id`,`cevid`,`type`,`name`,`value`,`time`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final SdkLog4WwyEntity entity) {
        // Parameter positions follow the column list in createQuery: 1 id, 2 launcher_id, 3
        // msg_id, 4 to 7 the text columns, 8 time. Changing one order without the other shifts
        // values into the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getLauncher_id());
        statement.bindLong(3, entity.getMsg_id());
        // A null field binds SQL NULL rather than going to bindText. The read methods map NULL
        // back to null, so nullable fields survive the round trip.
        if (entity.getCevid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getCevid());
        }
        if (entity.getType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getType());
        }
        if (entity.getName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getName());
        }
        if (entity.getValue() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getValue());
        }
        statement.bindLong(8, entity.getTime());
      }
    };
  }

  @Override
  public Object insertLog(final SdkLog4WwyEntity sdkLog, final Continuation $completion) {
    // A null entity is rejected before any database work is scheduled.
    if (sdkLog == null) throw new NullPointerException();
    // The flags mean not read-only and run in a transaction, so the single INSERT commits or rolls
    // back as a whole.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfSdkLog4WwyEntity.insert(_connection, sdkLog);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getLogByLaunchedID(final long launcherId, final Continuation $completion) {
    // Returns the rows for one launcher_id, lowest id first. An unknown launcher_id gives an empty
    // list, not null.
    final String _sql = "SELECT * from SdkLog4WwyEntity where launcher_id = ? order by id asc";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, launcherId);
        // Column positions are looked up by name once, before the loop, since SELECT * fixes no
        // order here. A missing column throws at this point rather than letting the loop read the
        // wrong field.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfLauncherId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "launcher_id");
        final int _columnIndexOfMsgId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msg_id");
        final int _columnIndexOfCevid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cevid");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final List<SdkLog4WwyEntity> _result = new ArrayList<SdkLog4WwyEntity>();
        // step() advances to the next row and returns false after the last one, so the loop builds
        // one entity per matching row.
        while (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpLauncher_id;
          _tmpLauncher_id = _stmt.getLong(_columnIndexOfLauncherId);
          final long _tmpMsg_id;
          _tmpMsg_id = _stmt.getLong(_columnIndexOfMsgId);
          final String _tmpCevid;
          // isNull is checked first so that a NULL column comes back as a null field, mirroring
          // how insertLog binds it.
          if (_stmt.isNull(_columnIndexOfCevid)) {
            _tmpCevid = null;
          } else {
            _tmpCevid = _stmt.getText(_columnIndexOfCevid);
          }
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
          _result.add(new SdkLog4WwyEntity(_tmpId,_tmpLauncher_id,_tmpMsg_id,_tmpCevid,_tmpType,_tmpName,_tmpValue,_tmpTime));
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getLogById(final Long startId, final Long endId, final Continuation $completion) {
    // Both bounds are inclusive. With startId 10 and endId 12, the query returns ids 10, 11 and 12
    // where they exist, in ascending order.
    final String _sql = "SELECT * from SdkLog4WwyEntity where id>= ? and id<= ? order by id asc";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null bound is bound as SQL NULL. A comparison with NULL is never true, so a null start
        // or end yields an empty list.
        if (startId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, startId);
        }
        _argIndex = 2;
        if (endId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, endId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfLauncherId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "launcher_id");
        final int _columnIndexOfMsgId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msg_id");
        final int _columnIndexOfCevid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cevid");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final List<SdkLog4WwyEntity> _result = new ArrayList<SdkLog4WwyEntity>();
        while (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpLauncher_id;
          _tmpLauncher_id = _stmt.getLong(_columnIndexOfLauncherId);
          final long _tmpMsg_id;
          _tmpMsg_id = _stmt.getLong(_columnIndexOfMsgId);
          final String _tmpCevid;
          if (_stmt.isNull(_columnIndexOfCevid)) {
            _tmpCevid = null;
          } else {
            _tmpCevid = _stmt.getText(_columnIndexOfCevid);
          }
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
          _result.add(new SdkLog4WwyEntity(_tmpId,_tmpLauncher_id,_tmpMsg_id,_tmpCevid,_tmpType,_tmpName,_tmpValue,_tmpTime));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getMaxLogID(final Continuation $completion) {
    // coalesce turns the NULL that MAX gives on an empty table into 0, so the result is 0 rather
    // than null when no logs exist. With ids 5 and 9 stored, it is 9.
    final String _sql = "SELECT coalesce(MAX(id),0) as id from SdkLog4WwyEntity";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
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
    }, $completion);
  }

  @Override
  public Object getMaxMsgID(final Continuation $completion) {
    // Gives the highest msg_id stored, or 0 for an empty table. The alias id is only a column
    // label here.
    final String _sql = "SELECT coalesce(MAX(msg_id),0) as id from SdkLog4WwyEntity";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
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
    }, $completion);
  }

  @Override
  public Object getMinLauncherID(final Continuation $completion) {
    // Gives the smallest launcher_id across all rows, or 0 when the table is empty. A stored
    // launcher_id of 0 and an empty table give the same answer.
    final String _sql = "SELECT coalesce(MIN(launcher_id),0) as launcher_id from SdkLog4WwyEntity";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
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
    }, $completion);
  }

  @Override
  public Object getMinLogID(final Continuation $completion) {
    // Gives the smallest stored id, or 0 when the table is empty. Together with getMaxLogID it
    // gives bounds that can be passed to getLogById.
    final String _sql = "SELECT coalesce(MIN(id),0) as id from SdkLog4WwyEntity";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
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
    }, $completion);
  }

  @Override
  public Object deleteLogByIds(final long[] ids, final Continuation $completion) {
    // The SQL is built per call because the number of placeholders depends on ids.length. For
    // example, ids {3, 7} give DELETE FROM SdkLog4WwyEntity WHERE id IN (?,?).
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM SdkLog4WwyEntity WHERE id IN (");
    // Reading ids.length here means a null array throws before any database work starts.
    StringUtil.appendPlaceholders(_stringBuilder, ids.length);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Runs as a write inside a transaction. Each id fills the placeholder at its position,
    // starting at 1, and ids not present in the table delete nothing.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        for (long _item : ids) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        // A single step executes the DELETE. It produces no rows, so its result is not inspected.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Empty because every column maps directly to long or String, so no type converters are needed.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
