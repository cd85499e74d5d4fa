/*
 * Room DAO that finds, inserts and updates in-app purchase order rows by purchase token or order
 * id.
 */
package com.dordavo.sdk.android.core.log

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface LogDao4Iap {
    /**
     * When several rows share a token, ordering by id desc with limit 1 returns only the newest; a
     * null token matches nothing because SQL equality with NULL is never true.
     */
    @Query("select * from SdkOrders4Iap where purchase_token = :purchaseToken order by id desc limit 1")
    suspend fun getIapOrderByPurchaseToken(purchaseToken: String?): SdkOrders4Iap?

    @Query("select * from SdkOrders4Iap where order_id = :orderId order by id desc limit 1")
    suspend fun getIapOrdersByOrderId(orderId: String?): SdkOrders4Iap?

    @Insert
    suspend fun insertIap(order: SdkOrders4Iap)

    @Update
    suspend fun updateIap(order: SdkOrders4Iap)
}
