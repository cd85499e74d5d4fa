/*
 * Backs the LogDB Room database with five SQLite tables: three log tables with type, name, value
 * and time columns, a td_properties key/value table, and the SdkOrders4Iap order table.
 * createOpenDelegate holds the schema: it creates and drops the tables, hooks the invalidation
 * tracker in when a connection opens, and checks the on-disk layout against the expected column
 * and index definitions. The five DAO getters each build their implementation on first use with
 * double-checked locking, using this database instance as the shared lock. clearAllTables and
 * createInvalidationTracker name the same five tables, and createAllTables, dropAllTables and
 * onValidateSchema each cover them again.
 */
package com.dordavo.sdk.android.core.log;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.dordavo.sdk.android.core.td.TdPropertyDao;
import com.dordavo.sdk.android.core.td.TdPropertyDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LogDB_Impl extends LogDB {
  /**
   * Each DAO field is volatile so the unlocked null check in its getter sees a fully built
   * instance once another thread has assigned it under the lock; it stays null until the getter is
   * first called.
   */
  private volatile LogDao4Iap _logDao4Iap;

  private volatile LogDao4S2s _logDao4S2s;

  private volatile LogDao4Td _logDao4Td;

  private volatile TdPropertyDao _tdPropertyDao;

  private volatile LogDao4WwyBI _logDao4WwyBI;

  /**
   * Deletes every row from the five tables but keeps their schema. The false argument tells Room
   * there are no foreign keys to defer, which matches the empty foreign-key sets declared in
   * onValidateSchema.
   */
  @Override
  public void clearAllTables() {
    super.performClear(false, "SdkLog4TdEntity", "SdkLog4WwyEntity", "SdkLog4S2sEntity", "td_properties", "SdkOrders4Iap");
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // The shadow-table and view maps are empty because none of the five tables has an FTS shadow
    // table or view; the tracker watches the listed table names directly.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SdkLog4TdEntity","SdkLog4WwyEntity","SdkLog4S2sEntity","td_properties","SdkOrders4Iap");
  }

  /**
   * Returns an empty list, so any schema version change must be handled by migrations supplied
   * elsewhere, or by Room's destructive fallback if the builder allows it.
   */
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  /**
   * No auto-migration spec classes are required, which is consistent with getAutoMigrations
   * returning no migrations.
   */
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing, so Room
   * can check that the builder was given every required type converter before any DAO runs.
   */
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LogDao4WwyBI.class, LogDao4WwyBI_Impl.getRequiredConverters());
    _typeConvertersMap.put(LogDao4Td.class, LogDao4Td_Impl.getRequiredConverters());
    _typeConvertersMap.put(LogDao4S2s.class, LogDao4S2s_Impl.getRequiredConverters());
    _typeConvertersMap.put(TdPropertyDao.class, TdPropertyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LogDao4Iap.class, LogDao4Iap_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Double-checked lazy creation: the fast path returns the cached DAO without locking, and the
   * second null check inside the lock stops two racing threads from each building an instance. The
   * other four getters follow the same pattern with the same lock.
   */
  @Override
  public LogDao4Iap logDao4Iap() {
    if (_logDao4Iap != null) {
      return _logDao4Iap;
    } else {
      synchronized(this) {
        if(_logDao4Iap == null) {
          _logDao4Iap = new LogDao4Iap_Impl(this);
        }
        return _logDao4Iap;
      }
    }
  }

  @Override
  public LogDao4S2s logDao4S2s() {
    if (_logDao4S2s != null) {
      return _logDao4S2s;
    } else {
      synchronized(this) {
        if(_logDao4S2s == null) {
          _logDao4S2s = new LogDao4S2s_Impl(this);
        }
        return _logDao4S2s;
      }
    }
  }

  @Override
  public LogDao4Td logDao4Td() {
    if (_logDao4Td != null) {
      return _logDao4Td;
    } else {
      synchronized(this) {
        if(_logDao4Td == null) {
          _logDao4Td = new LogDao4Td_Impl(this);
        }
        return _logDao4Td;
      }
    }
  }

  /**
   * Caches the property DAO from the td package in _tdPropertyDao; it reads and writes the
   * td_properties table created below.
   */
  @Override
  public TdPropertyDao logDao4TdProperty() {
    if (_tdPropertyDao != null) {
      return _tdPropertyDao;
    } else {
      synchronized(this) {
        if(_tdPropertyDao == null) {
          _tdPropertyDao = new TdPropertyDao_Impl(this);
        }
        return _tdPropertyDao;
      }
    }
  }

  @Override
  public LogDao4WwyBI logDao4Wwy() {
    if (_logDao4WwyBI != null) {
      return _logDao4WwyBI;
    } else {
      synchronized(this) {
        if(_logDao4WwyBI == null) {
          _logDao4WwyBI = new LogDao4WwyBI_Impl(this);
        }
        return _logDao4WwyBI;
      }
    }
  }

  /**
   * The delegate receives schema version 25 and two identity hash strings. Room compares the first
   * hash with the one stored in room_master_table to detect a schema change when an existing file
   * is opened.
   */
  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(25, "aeb9ba7a05ba4c35838887bb2c50460c", "80aa5dc191bc19ff46281da868ebdac2") {
      // Runs only on a database file with no schema yet. Every statement uses IF NOT EXISTS, so
      // running it again over existing tables leaves them and their rows untouched.
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `SdkLog4TdEntity` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // launcher_id gets a non-unique index, so several rows can share a launcher_id while
        // lookups by it avoid a full table scan.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `SdkLog4WwyEntity` (`id` INTEGER NOT NULL, `launcher_id` INTEGER NOT NULL, `msg_id` INTEGER NOT NULL, `cevid` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_SdkLog4WwyEntity_launcher_id` ON `SdkLog4WwyEntity` (`launcher_id`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `SdkLog4S2sEntity` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Only td_properties uses AUTOINCREMENT, so its ids are never reused after a delete; the
        // other tables use a plain INTEGER primary key, where SQLite may reuse the highest id
        // after that row is removed.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `td_properties` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `prop_type` TEXT NOT NULL, `prop_key` TEXT NOT NULL, `prop_value` TEXT NOT NULL, `updated_at` INTEGER NOT NULL)");
        // The unique index on (prop_type, prop_key) allows at most one row per key within a type;
        // inserting a duplicate pair fails unless the DAO's statement uses a conflict clause.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_td_properties_prop_type_prop_key` ON `td_properties` (`prop_type`, `prop_key`)");
        // Each column is NOT NULL, so every order row must supply all fourteen non-id values, with
        // empty strings standing in for absent text. price is REAL and verify, finish and
        // client_ack are integers.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `SdkOrders4Iap` (`id` INTEGER NOT NULL, `order_id` TEXT NOT NULL, `third_order_id` TEXT NOT NULL, `product_id` TEXT NOT NULL, `price` REAL NOT NULL, `currency` TEXT NOT NULL, `order_prduct_type` INTEGER NOT NULL, `remark` TEXT NOT NULL, `extra_json` TEXT NOT NULL, `purchase_token` TEXT NOT NULL, `receipt` TEXT NOT NULL, `verify` INTEGER NOT NULL, `finish` INTEGER NOT NULL, `client_ack` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The four order indexes are non-unique, so order_id, third_order_id, product_id and
        // purchase_token can repeat across rows.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_SdkOrders4Iap_order_id` ON `SdkOrders4Iap` (`order_id`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_SdkOrders4Iap_third_order_id` ON `SdkOrders4Iap` (`third_order_id`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_SdkOrders4Iap_product_id` ON `SdkOrders4Iap` (`product_id`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_SdkOrders4Iap_purchase_token` ON `SdkOrders4Iap` (`purchase_token`)");
        // room_master_table stores the schema identity in the single row with id 42. INSERT OR
        // REPLACE overwrites that row, so the stored hash always equals the first hash given to
        // the delegate.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'aeb9ba7a05ba4c35838887bb2c50460c')");
      }

      // Drops only the five data tables and leaves room_master_table in place. Room calls this
      // before createAllTables when it rebuilds the schema destructively.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `SdkLog4TdEntity`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `SdkLog4WwyEntity`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `SdkLog4S2sEntity`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `td_properties`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `SdkOrders4Iap`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      // Registers the tracker's bookkeeping on each newly opened connection, so writes to the five
      // tables notify observers created by createInvalidationTracker.
      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
      }

      // Runs before any migration step and removes FTS sync triggers through Room's helper so a
      // migration can alter tables without old triggers firing.
      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Compares each table's expected definition with the one read from the open file, in this
      // order: SdkLog4TdEntity, SdkLog4WwyEntity, SdkLog4S2sEntity, td_properties, SdkOrders4Iap.
      // It stops at the first mismatch, so the failure message names only that table and shows the
      // expected and found definitions.
      @Override
      @NonNull
      public ValidationResult onValidateSchema(@NonNull final SQLiteConnection connection) {
        final Map<String, TableInfo.Column> _columnsSdkLog4TdEntity = new HashMap<String, TableInfo.Column>(5);
        // The Column arguments are name, SQL type, not-null flag, position in the primary key (1
        // for id, 0 elsewhere), default value (none) and the source marker. A column added to
        // createAllTables without a matching entry here makes validation fail.
        _columnsSdkLog4TdEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4TdEntity.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4TdEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4TdEntity.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4TdEntity.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSdkLog4TdEntity = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSdkLog4TdEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSdkLog4TdEntity = new TableInfo("SdkLog4TdEntity", _columnsSdkLog4TdEntity, _foreignKeysSdkLog4TdEntity, _indicesSdkLog4TdEntity);
        // TableInfo.read queries SQLite for the live columns, foreign keys and indexes. equals
        // compares them with the expected set, so a missing or renamed column, a changed type, or
        // a changed nullability causes a mismatch.
        final TableInfo _existingSdkLog4TdEntity = TableInfo.read(connection, "SdkLog4TdEntity");
        if (!_infoSdkLog4TdEntity.equals(_existingSdkLog4TdEntity)) {
          return new RoomOpenDelegate.ValidationResult(false, "SdkLog4TdEntity(com.dordavo.sdk.android.core.log.SdkLog4TdEntity).\n"
                  + " Expected:\n" + _infoSdkLog4TdEntity + "\n"
                  + " Found:\n" + _existingSdkLog4TdEntity);
        }
        final Map<String, TableInfo.Column> _columnsSdkLog4WwyEntity = new HashMap<String, TableInfo.Column>(8);
        _columnsSdkLog4WwyEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4WwyEntity.put("launcher_id", new TableInfo.Column("launcher_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4WwyEntity.put("msg_id", new TableInfo.Column("msg_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4WwyEntity.put("cevid", new TableInfo.Column("cevid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4WwyEntity.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4WwyEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4WwyEntity.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4WwyEntity.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSdkLog4WwyEntity = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSdkLog4WwyEntity = new HashSet<TableInfo.Index>(1);
        // The index is listed as non-unique on launcher_id in ascending order, matching
        // index_SdkLog4WwyEntity_launcher_id from createAllTables. An index that differs in name,
        // uniqueness or columns fails the comparison.
        _indicesSdkLog4WwyEntity.add(new TableInfo.Index("index_SdkLog4WwyEntity_launcher_id", false, Arrays.asList("launcher_id"), Arrays.asList("ASC")));
        final TableInfo _infoSdkLog4WwyEntity = new TableInfo("SdkLog4WwyEntity", _columnsSdkLog4WwyEntity, _foreignKeysSdkLog4WwyEntity, _indicesSdkLog4WwyEntity);
        final TableInfo _existingSdkLog4WwyEntity = TableInfo.read(connection, "SdkLog4WwyEntity");
        if (!_infoSdkLog4WwyEntity.equals(_existingSdkLog4WwyEntity)) {
          return new RoomOpenDelegate.ValidationResult(false, "SdkLog4WwyEntity(com.dordavo.sdk.android.core.log.SdkLog4WwyEntity).\n"
                  + " Expected:\n" + _infoSdkLog4WwyEntity + "\n"
                  + " Found:\n" + _existingSdkLog4WwyEntity);
        }
        final Map<String, TableInfo.Column> _columnsSdkLog4S2sEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsSdkLog4S2sEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4S2sEntity.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4S2sEntity.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4S2sEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkLog4S2sEntity.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSdkLog4S2sEntity = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSdkLog4S2sEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSdkLog4S2sEntity = new TableInfo("SdkLog4S2sEntity", _columnsSdkLog4S2sEntity, _foreignKeysSdkLog4S2sEntity, _indicesSdkLog4S2sEntity);
        final TableInfo _existingSdkLog4S2sEntity = TableInfo.read(connection, "SdkLog4S2sEntity");
        if (!_infoSdkLog4S2sEntity.equals(_existingSdkLog4S2sEntity)) {
          return new RoomOpenDelegate.ValidationResult(false, "SdkLog4S2sEntity(com.dordavo.sdk.android.core.log.SdkLog4S2sEntity).\n"
                  + " Expected:\n" + _infoSdkLog4S2sEntity + "\n"
                  + " Found:\n" + _existingSdkLog4S2sEntity);
        }
        final Map<String, TableInfo.Column> _columnsTdProperties = new HashMap<String, TableInfo.Column>(5);
        // id is expected only as a not-null INTEGER primary key; the AUTOINCREMENT keyword in
        // createAllTables is not one of the compared properties.
        _columnsTdProperties.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTdProperties.put("prop_type", new TableInfo.Column("prop_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTdProperties.put("prop_key", new TableInfo.Column("prop_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTdProperties.put("prop_value", new TableInfo.Column("prop_value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTdProperties.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTdProperties = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTdProperties = new HashSet<TableInfo.Index>(1);
        // Here the unique flag is true and the column order is prop_type then prop_key, matching
        // the unique index created above; reversing either column order or uniqueness makes
        // validation fail.
        _indicesTdProperties.add(new TableInfo.Index("index_td_properties_prop_type_prop_key", true, Arrays.asList("prop_type", "prop_key"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoTdProperties = new TableInfo("td_properties", _columnsTdProperties, _foreignKeysTdProperties, _indicesTdProperties);
        final TableInfo _existingTdProperties = TableInfo.read(connection, "td_properties");
        if (!_infoTdProperties.equals(_existingTdProperties)) {
          return new RoomOpenDelegate.ValidationResult(false, "td_properties(com.dordavo.sdk.android.core.td.TdPropertyEntity).\n"
                  + " Expected:\n" + _infoTdProperties + "\n"
                  + " Found:\n" + _existingTdProperties);
        }
        // The map is sized for fifteen entries: id plus the fourteen order columns created in
        // createAllTables.
        final Map<String, TableInfo.Column> _columnsSdkOrders4Iap = new HashMap<String, TableInfo.Column>(15);
        _columnsSdkOrders4Iap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("third_order_id", new TableInfo.Column("third_order_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("product_id", new TableInfo.Column("product_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("price", new TableInfo.Column("price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("order_prduct_type", new TableInfo.Column("order_prduct_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("extra_json", new TableInfo.Column("extra_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("receipt", new TableInfo.Column("receipt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("verify", new TableInfo.Column("verify", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("finish", new TableInfo.Column("finish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("client_ack", new TableInfo.Column("client_ack", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkOrders4Iap.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSdkOrders4Iap = new HashSet<TableInfo.ForeignKey>(0);
        // All four order indexes must be present and non-unique, each on one ascending column, for
        // the table to pass.
        final Set<TableInfo.Index> _indicesSdkOrders4Iap = new HashSet<TableInfo.Index>(4);
        _indicesSdkOrders4Iap.add(new TableInfo.Index("index_SdkOrders4Iap_order_id", false, Arrays.asList("order_id"), Arrays.asList("ASC")));
        _indicesSdkOrders4Iap.add(new TableInfo.Index("index_SdkOrders4Iap_third_order_id", false, Arrays.asList("third_order_id"), Arrays.asList("ASC")));
        _indicesSdkOrders4Iap.add(new TableInfo.Index("index_SdkOrders4Iap_product_id", false, Arrays.asList("product_id"), Arrays.asList("ASC")));
        _indicesSdkOrders4Iap.add(new TableInfo.Index("index_SdkOrders4Iap_purchase_token", false, Arrays.asList("purchase_token"), Arrays.asList("ASC")));
        final TableInfo _infoSdkOrders4Iap = new TableInfo("SdkOrders4Iap", _columnsSdkOrders4Iap, _foreignKeysSdkOrders4Iap, _indicesSdkOrders4Iap);
        final TableInfo _existingSdkOrders4Iap = TableInfo.read(connection, "SdkOrders4Iap");
        if (!_infoSdkOrders4Iap.equals(_existingSdkOrders4Iap)) {
          return new RoomOpenDelegate.ValidationResult(false, "SdkOrders4Iap(com.dordavo.sdk.android.core.log.SdkOrders4Iap).\n"
                  + " Expected:\n" + _infoSdkOrders4Iap + "\n"
                  + " Found:\n" + _existingSdkOrders4Iap);
        }
        // Reached only when all five tables match. Room treats a false result as a schema mismatch
        // and refuses to use the file.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }
}
