/*
 * Reads and writes key/value properties in the td_properties table, each addressed by a prop_type
 * and prop_key pair. The calls are blocking and run on the caller's thread until done.
 * insertOrUpdateProperty writes a whole entity through an INSERT OR REPLACE adapter.
 * updateProperty changes only the value and timestamp of matching rows and reports how many rows
 * changed. getPropertyValue reads back one matching value. Writes run in a transaction, and the
 * read runs read-only.
 */
package com.dordavo.sdk.android.core.td;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class TdPropertyDao_Impl implements TdPropertyDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<TdPropertyEntity> __insertAdapterOfTdPropertyEntity;

  public TdPropertyDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTdPropertyEntity = new EntityInsertAdapter<TdPropertyEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, leaving the database to fill it, while any
        // other id is kept. OR REPLACE deletes a row that conflicts on a key or unique constraint
        // and then inserts this one.
        return "INSERT OR REPLACE INTO `td_properties` (`id`,`prop_type`,`prop_key`,`prop_value`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TdPropertyEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getProp_type() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getProp_type());
        }
        if (entity.getProp_key() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getProp_key());
        }
        if (entity.getProp_value() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getProp_value());
        }
        statement.bindLong(5, entity.getUpdated_at());
      }
    };
  }

  @Override
  public void insertOrUpdateProperty(final TdPropertyEntity property) {
    // A null entity is rejected before any database work.
    if (property == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfTdPropertyEntity.insert(_connection, property);
      return null;
    });
  }

  @Override
  public String getPropertyValue(final String propType, final String propKey) {
    final String _sql = "SELECT prop_value FROM td_properties WHERE prop_type = ? AND prop_key = ? LIMIT 1";
    // Returns null both when no row matches and when the stored prop_value is NULL, so callers
    // cannot tell the two apart. LIMIT 1 keeps a single row if several share the same type and
    // key.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null type or key binds SQL NULL, which equals nothing, so the lookup then returns
        // null.
        if (propType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, propType);
        }
        _argIndex = 2;
        if (propKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, propKey);
        }
        final String _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int updateProperty(final String propType, final String propKey, final String propValue,
      final long updatedAt) {
    // Only rows that already exist are touched, chosen by prop_type and prop_key. Nothing is
    // inserted when no row matches.
    final String _sql = "UPDATE td_properties SET prop_value = ?, updated_at = ? WHERE prop_type = ? AND prop_key = ?";
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (propValue == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, propValue);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 3;
        if (propType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, propType);
        }
        _argIndex = 4;
        if (propKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, propKey);
        }
        _stmt.step();
        // Returns the number of rows changed, read from the connection after step(). 0 means no
        // row matched the type and key, which is always the case when either of them is null.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Empty because all columns bind as long or String, so no type converters are needed.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
