/*
 * Room database that holds the SDK's log, order and Td property tables and hands out one DAO per
 * table through abstract getters that Room implements.
 */
package com.dordavo.sdk.android.core.log

import androidx.room.Database
import androidx.room.RoomDatabase

import com.dordavo.sdk.android.core.td.TdPropertyDao
import com.dordavo.sdk.android.core.td.TdPropertyEntity

/**
 * Changing any listed entity means raising version above 2 with a matching migration, since Room
 * checks the stored schema when it opens.
 */
@Database(
    entities = [SdkLog4TdEntity::class, SdkLog4S2sEntity::class, SdkLog4WwyEntity::class, SdkOrders4Iap::class, TdPropertyEntity::class],
    version = 2,
    exportSchema = true,
)
abstract class LogDB : RoomDatabase() {
    abstract fun logDao4Td(): LogDao4Td
    abstract fun logDao4S2s(): LogDao4S2s
    abstract fun logDao4Wwy(): LogDao4WwyBI
    abstract fun logDao4Iap(): LogDao4Iap
    abstract fun logDao4TdProperty(): TdPropertyDao
}
