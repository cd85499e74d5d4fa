/*
 * Stores in-app purchase order records in the SdkOrders4Iap table and finds them again by order id
 * or purchase token. The constructor builds two adapters: one for INSERT and one for UPDATE. Each
 * adapter copies every entity field into numbered statement parameters. The two lookups run a
 * SELECT and rebuild at most one entity from the matching row with the highest id. Each DAO method
 * hands its work to DBUtil.performSuspending on the shared RoomDatabase. Writes run inside a
 * transaction and reads run read-only. Each returns the Object that Kotlin's suspend calling
 * convention expects: either the result or the suspension marker.
 */
package com.dordavo.sdk.android.core.log;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class LogDao4Iap_Impl implements LogDao4Iap {
  /**
   * Every DAO method passes this database to DBUtil.performSuspending, which supplies the
   * connection that each block runs on.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insertIap call. Its createQuery SQL and its bind method must
   * stay in step, so parameter i always fills column i.
   */
  private final EntityInsertAdapter<SdkOrders4Iap> __insertAdapterOfSdkOrders4Iap;

  /**
   * Used only by updateIap. Its statement rewrites every column of the row whose id equals the
   * entity's id.
   */
  private final EntityDeleteOrUpdateAdapter<SdkOrders4Iap> __updateAdapterOfSdkOrders4Iap;

  public LogDao4Iap_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSdkOrders4Iap = new EntityInsertAdapter<SdkOrders4Iap>() {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR ABORT, a constraint failure such as a duplicate key rolls back this statement
        // and throws, and the exception propagates out of insertIap. The 15 placeholders are
        // filled by bind in the column order listed here.
        return "INSERT OR ABORT INTO `SdkOrders4Iap` (`id`,`order_id`,`third_order_id`,`product_id`,`price`,`currency`,`order_prduct_type`,`remark`,`extra_json`,`purchase_token`,`receipt`,`verify`,`finish`,`client_ack`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final SdkOrders4Iap entity) {
        // The id is bound as the entity holds it rather than left for SQLite to choose, so the
        // caller decides which id is stored.
        statement.bindLong(1, entity.getId());
        // bindText takes a non-null String, so each nullable text field binds SQL NULL when its
        // getter returns null. The same pattern covers parameters 2 to 11, except 5 (price) and 7
        // (product type), which are primitives.
        if (entity.getOrder_id() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getOrder_id());
        }
        if (entity.getThird_order_id() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getThird_order_id());
        }
        if (entity.getProduct_id() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getProduct_id());
        }
        // Price is stored and read back as a floating-point double.
        statement.bindDouble(5, entity.getPrice());
        if (entity.getCurrency() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getCurrency());
        }
        // The int product type is widened to a long here, and the read code narrows it back with
        // an (int) cast.
        statement.bindLong(7, entity.getOrder_prduct_type());
        if (entity.getRemark() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getRemark());
        }
        if (entity.getExtra_json() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getExtra_json());
        }
        if (entity.getPurchase_token() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getPurchase_token());
        }
        if (entity.getReceipt() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getReceipt());
        }
        // SQLite has no boolean type, so verify, finish and client_ack are stored as 1 for true
        // and 0 for false.
        final int _tmp = entity.getVerify() ? 1 : 0;
        statement.bindLong(12, _tmp);
        final int _tmp_1 = entity.getFinish() ? 1 : 0;
        statement.bindLong(13, _tmp_1);
        final int _tmp_2 = entity.getClient_ack() ? 1 : 0;
        statement.bindLong(14, _tmp_2);
        // Time is a primitive long, so it is always bound and never NULL.
        statement.bindLong(15, entity.getTime());
      }
    };
    this.__updateAdapterOfSdkOrders4Iap = new EntityDeleteOrUpdateAdapter<SdkOrders4Iap>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Sets all 15 columns, including id itself, on the row chosen by WHERE id. There are 16
        // placeholders, and the last one selects the row. OR ABORT makes a constraint failure
        // throw instead of silently skipping the row.
        return "UPDATE OR ABORT `SdkOrders4Iap` SET `id` = ?,`order_id` = ?,`third_order_id` = ?,`product_id` = ?,`price` = ?,`currency` = ?,`order_prduct_type` = ?,`remark` = ?,`extra_json` = ?,`purchase_token` = ?,`receipt` = ?,`verify` = ?,`finish` = ?,`client_ack` = ?,`time` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final SdkOrders4Iap entity) {
        // Parameters 1 to 15 repeat the insert binding exactly, so both bind methods must be
        // changed together when a column is added or renamed.
        statement.bindLong(1, entity.getId());
        if (entity.getOrder_id() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getOrder_id());
        }
        if (entity.getThird_order_id() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getThird_order_id());
        }
        if (entity.getProduct_id() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getProduct_id());
        }
        statement.bindDouble(5, entity.getPrice());
        if (entity.getCurrency() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getCurrency());
        }
        statement.bindLong(7, entity.getOrder_prduct_type());
        if (entity.getRemark() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getRemark());
        }
        if (entity.getExtra_json() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getExtra_json());
        }
        if (entity.getPurchase_token() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getPurchase_token());
        }
        if (entity.getReceipt() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getReceipt());
        }
        final int _tmp = entity.getVerify() ? 1 : 0;
        statement.bindLong(12, _tmp);
        final int _tmp_1 = entity.getFinish() ? 1 : 0;
        statement.bindLong(13, _tmp_1);
        final int _tmp_2 = entity.getClient_ack() ? 1 : 0;
        statement.bindLong(14, _tmp_2);
        statement.bindLong(15, entity.getTime());
        // Parameter 16 is the WHERE key and equals parameter 1, so the stored id never changes. An
        // entity whose id has no row updates nothing and raises no error.
        statement.bindLong(16, entity.getId());
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are required, because every column maps to a long, int, double, boolean
    // or String that bind and the read code handle directly.
    return Collections.emptyList();
  }

  /**
   * Inserts one order row. The getClass call throws NullPointerException for a null entity before
   * any database work starts. performSuspending then runs the block as a write (isReadOnly false)
   * inside a transaction (inTransaction true).
   */
  @Override
  public Object insertIap(final SdkOrders4Iap orders, final Continuation<? super Unit> $completion) {
    // null check on the entity
    orders.getClass();
    return DBUtil.performSuspending(__db, false, true, new Function1<SQLiteConnection, Unit>() {
      @Override
      @NonNull
      public Unit invoke(@NonNull final SQLiteConnection _connection) {
        __insertAdapterOfSdkOrders4Iap.insert(_connection, orders);
        return Unit.INSTANCE;
      }
    }, $completion);
  }

  /**
   * Returns the matching row with the highest id, or null when none matches. It runs read-only and
   * outside a transaction. A null orderId binds SQL NULL, and order_id = NULL is never true in
   * SQL, so a null orderId always yields null.
   */
  @Override
  public Object getIapOrdersByOrderId(final String orderId,
      final Continuation<? super SdkOrders4Iap> $completion) {
    // Ordering by id descending with limit 1 picks the newest duplicate. For example, rows with
    // ids 3 and 7 for the same order_id return the row with id 7.
    final String _sql = "SELECT * from SdkOrders4Iap where order_id = ? order by id desc limit 1";
    return DBUtil.performSuspending(__db, true, false, new Function1<SQLiteConnection, SdkOrders4Iap>() {
      @Override
      public SdkOrders4Iap invoke(@NonNull final SQLiteConnection _connection) {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          int _argIndex = 1;
          if (orderId == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, orderId);
          }
          // Columns are found by name so that SELECT * works whatever the table's physical column
          // order. A missing column throws instead of silently reading the wrong field.
          final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
          final int _columnIndexOfOrderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "order_id");
          final int _columnIndexOfThirdOrderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "third_order_id");
          final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_id");
          final int _columnIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "price");
          final int _columnIndexOfCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currency");
          final int _columnIndexOfOrderPrductType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "order_prduct_type");
          final int _columnIndexOfRemark = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remark");
          final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
          final int _columnIndexOfPurchaseToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_token");
          final int _columnIndexOfReceipt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receipt");
          final int _columnIndexOfVerify = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "verify");
          final int _columnIndexOfFinish = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "finish");
          final int _columnIndexOfClientAck = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "client_ack");
          final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
          final SdkOrders4Iap _result;
          // step() returns false when no row matched, which leads to the null result. Only one row
          // is ever read, and the LIMIT guarantees there is at most one.
          if (_stmt.step()) {
            final long _tmpId;
            _tmpId = _stmt.getLong(_columnIndexOfId);
            final String _tmpOrder_id;
            if (_stmt.isNull(_columnIndexOfOrderId)) {
              _tmpOrder_id = null;
            } else {
              _tmpOrder_id = _stmt.getText(_columnIndexOfOrderId);
            }
            final String _tmpThird_order_id;
            if (_stmt.isNull(_columnIndexOfThirdOrderId)) {
              _tmpThird_order_id = null;
            } else {
              _tmpThird_order_id = _stmt.getText(_columnIndexOfThirdOrderId);
            }
            final String _tmpProduct_id;
            if (_stmt.isNull(_columnIndexOfProductId)) {
              _tmpProduct_id = null;
            } else {
              _tmpProduct_id = _stmt.getText(_columnIndexOfProductId);
            }
            final double _tmpPrice;
            _tmpPrice = _stmt.getDouble(_columnIndexOfPrice);
            final String _tmpCurrency;
            if (_stmt.isNull(_columnIndexOfCurrency)) {
              _tmpCurrency = null;
            } else {
              _tmpCurrency = _stmt.getText(_columnIndexOfCurrency);
            }
            final int _tmpOrder_prduct_type;
            // The value is stored as a long, and the cast restores the entity's int field.
            _tmpOrder_prduct_type = (int) (_stmt.getLong(_columnIndexOfOrderPrductType));
            final String _tmpRemark;
            if (_stmt.isNull(_columnIndexOfRemark)) {
              _tmpRemark = null;
            } else {
              _tmpRemark = _stmt.getText(_columnIndexOfRemark);
            }
            final String _tmpExtra_json;
            if (_stmt.isNull(_columnIndexOfExtraJson)) {
              _tmpExtra_json = null;
            } else {
              _tmpExtra_json = _stmt.getText(_columnIndexOfExtraJson);
            }
            final String _tmpPurchase_token;
            if (_stmt.isNull(_columnIndexOfPurchaseToken)) {
              _tmpPurchase_token = null;
            } else {
              _tmpPurchase_token = _stmt.getText(_columnIndexOfPurchaseToken);
            }
            final String _tmpReceipt;
            if (_stmt.isNull(_columnIndexOfReceipt)) {
              _tmpReceipt = null;
            } else {
              _tmpReceipt = _stmt.getText(_columnIndexOfReceipt);
            }
            final boolean _tmpVerify;
            final int _tmp;
            // Any nonzero stored value reads as true. So 1, 2 or -1 all give true, and only 0
            // gives false.
            _tmp = (int) (_stmt.getLong(_columnIndexOfVerify));
            _tmpVerify = _tmp != 0;
            final boolean _tmpFinish;
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfFinish));
            _tmpFinish = _tmp_1 != 0;
            final boolean _tmpClient_ack;
            final int _tmp_2;
            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfClientAck));
            _tmpClient_ack = _tmp_2 != 0;
            final long _tmpTime;
            _tmpTime = _stmt.getLong(_columnIndexOfTime);
            // The arguments are passed in the same field order as the insert's column list.
            _result = new SdkOrders4Iap(_tmpId,_tmpOrder_id,_tmpThird_order_id,_tmpProduct_id,_tmpPrice,_tmpCurrency,_tmpOrder_prduct_type,_tmpRemark,_tmpExtra_json,_tmpPurchase_token,_tmpReceipt,_tmpVerify,_tmpFinish,_tmpClient_ack,_tmpTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing in finally releases the prepared statement even when a column lookup or a read
          // throws.
          _stmt.close();
        }
      }
    }, $completion);
  }

  /**
   * Performs the same lookup as getIapOrdersByOrderId, but keyed on purchase_token. It returns the
   * matching row with the highest id, or null when no row matches or purchaseToken is null.
   */
  @Override
  public Object getIapOrderByPurchaseToken(final String purchaseToken,
      final Continuation<? super SdkOrders4Iap> $completion) {
    final String _sql = "SELECT * from SdkOrders4Iap where purchase_token = ? order by id desc limit 1";
    return DBUtil.performSuspending(__db, true, false, new Function1<SQLiteConnection, SdkOrders4Iap>() {
      @Override
      public SdkOrders4Iap invoke(@NonNull final SQLiteConnection _connection) {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          int _argIndex = 1;
          if (purchaseToken == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, purchaseToken);
          }
          // Columns are resolved by name for the same reason as in the order-id lookup, and a
          // missing column throws.
          final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
          final int _columnIndexOfOrderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "order_id");
          final int _columnIndexOfThirdOrderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "third_order_id");
          final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_id");
          final int _columnIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "price");
          final int _columnIndexOfCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currency");
          final int _columnIndexOfOrderPrductType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "order_prduct_type");
          final int _columnIndexOfRemark = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remark");
          final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
          final int _columnIndexOfPurchaseToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_token");
          final int _columnIndexOfReceipt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receipt");
          final int _columnIndexOfVerify = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "verify");
          final int _columnIndexOfFinish = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "finish");
          final int _columnIndexOfClientAck = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "client_ack");
          final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
          final SdkOrders4Iap _result;
          // With no matching row this branch is skipped, and null reaches the coroutine caller.
          if (_stmt.step()) {
            final long _tmpId;
            _tmpId = _stmt.getLong(_columnIndexOfId);
            final String _tmpOrder_id;
            if (_stmt.isNull(_columnIndexOfOrderId)) {
              _tmpOrder_id = null;
            } else {
              _tmpOrder_id = _stmt.getText(_columnIndexOfOrderId);
            }
            final String _tmpThird_order_id;
            if (_stmt.isNull(_columnIndexOfThirdOrderId)) {
              _tmpThird_order_id = null;
            } else {
              _tmpThird_order_id = _stmt.getText(_columnIndexOfThirdOrderId);
            }
            final String _tmpProduct_id;
            if (_stmt.isNull(_columnIndexOfProductId)) {
              _tmpProduct_id = null;
            } else {
              _tmpProduct_id = _stmt.getText(_columnIndexOfProductId);
            }
            final double _tmpPrice;
            _tmpPrice = _stmt.getDouble(_columnIndexOfPrice);
            final String _tmpCurrency;
            if (_stmt.isNull(_columnIndexOfCurrency)) {
              _tmpCurrency = null;
            } else {
              _tmpCurrency = _stmt.getText(_columnIndexOfCurrency);
            }
            final int _tmpOrder_prduct_type;
            _tmpOrder_prduct_type = (int) (_stmt.getLong(_columnIndexOfOrderPrductType));
            final String _tmpRemark;
            if (_stmt.isNull(_columnIndexOfRemark)) {
              _tmpRemark = null;
            } else {
              _tmpRemark = _stmt.getText(_columnIndexOfRemark);
            }
            final String _tmpExtra_json;
            if (_stmt.isNull(_columnIndexOfExtraJson)) {
              _tmpExtra_json = null;
            } else {
              _tmpExtra_json = _stmt.getText(_columnIndexOfExtraJson);
            }
            final String _tmpPurchase_token;
            if (_stmt.isNull(_columnIndexOfPurchaseToken)) {
              _tmpPurchase_token = null;
            } else {
              _tmpPurchase_token = _stmt.getText(_columnIndexOfPurchaseToken);
            }
            final String _tmpReceipt;
            if (_stmt.isNull(_columnIndexOfReceipt)) {
              _tmpReceipt = null;
            } else {
              _tmpReceipt = _stmt.getText(_columnIndexOfReceipt);
            }
            final boolean _tmpVerify;
            final int _tmp;
            _tmp = (int) (_stmt.getLong(_columnIndexOfVerify));
            _tmpVerify = _tmp != 0;
            final boolean _tmpFinish;
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfFinish));
            _tmpFinish = _tmp_1 != 0;
            final boolean _tmpClient_ack;
            final int _tmp_2;
            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfClientAck));
            _tmpClient_ack = _tmp_2 != 0;
            final long _tmpTime;
            _tmpTime = _stmt.getLong(_columnIndexOfTime);
            _result = new SdkOrders4Iap(_tmpId,_tmpOrder_id,_tmpThird_order_id,_tmpProduct_id,_tmpPrice,_tmpCurrency,_tmpOrder_prduct_type,_tmpRemark,_tmpExtra_json,_tmpPurchase_token,_tmpReceipt,_tmpVerify,_tmpFinish,_tmpClient_ack,_tmpTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The statement is closed on every path, including exceptions raised while reading the
          // row.
          _stmt.close();
        }
      }
    }, $completion);
  }

  /**
   * Writes every field of the entity back to the row with the same id, in a write transaction like
   * insertIap. handle returns the number of rows changed, but this method discards it, so callers
   * cannot tell from it whether a row existed.
   */
  @Override
  public Object updateIap(final SdkOrders4Iap orders, final Continuation<? super Unit> $completion) {
    // null check on the entity
    orders.getClass();
    return DBUtil.performSuspending(__db, false, true, new Function1<SQLiteConnection, Unit>() {
      @Override
      @NonNull
      public Unit invoke(@NonNull final SQLiteConnection _connection) {
        __updateAdapterOfSdkOrders4Iap.handle(_connection, orders);
        return Unit.INSTANCE;
      }
    }, $completion);
  }
}
