/*
 * Room DAO that reads SdkLog4S2sEntity rows by id span, using the MIN and MAX ids as bounds, and
 * deletes rows by id.
 */
package com.dordavo.sdk.android.core.log

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * MIN and MAX give null on an empty table, so that range reads nothing; getLogById has no ORDER
 * BY, so SQLite picks the row order.
 */
@Dao
interface LogDao4S2s {
    /**
     * Both bounds are inclusive. A null bound matches no rows.
     */
    @Query("SELECT * FROM SdkLog4S2sEntity WHERE id >= :minId and id <= :maxId")
    suspend fun getLogById(minId: Long?, maxId: Long?): List<SdkLog4S2sEntity>?

    @Query("SELECT MIN(id) FROM SdkLog4S2sEntity")
    suspend fun getMinLogID(): Long?

    @Query("SELECT MAX(id) FROM SdkLog4S2sEntity")
    suspend fun getMaxLogID(): Long?

    @Insert
    suspend fun insertLog(log: SdkLog4S2sEntity)

    /**
     * Each id becomes one bound parameter; ids not present are skipped.
     */
    @Query("DELETE FROM SdkLog4S2sEntity WHERE id IN (:ids)")
    suspend fun deleteLogByIds(ids: LongArray)
}
