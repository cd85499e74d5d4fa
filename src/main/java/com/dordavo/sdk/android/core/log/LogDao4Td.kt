/*
 * Room DAO for SdkLog4TdEntity: the min and max ids bound a range read in ascending id order, and
 * the rows read can then be deleted by id.
 */
package com.dordavo.sdk.android.core.log

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * On an empty table both MIN and MAX return null, and the range query then returns an empty list.
 */
@Dao
interface LogDao4Td {
    /**
     * Both bounds are inclusive: with ids 1..5, passing getMinLogID() (1) and getMaxLogID() (5)
     * returns rows 1 to 5.
     */
    @Query("SELECT * FROM SdkLog4TdEntity WHERE id >= :minLaunchedId and id <= :maxLaunchedId order by id asc")
    suspend fun getLogByLaunchedID(minLaunchedId: Long?, maxLaunchedId: Long?): List<SdkLog4TdEntity>?

    @Query("SELECT MIN(id) FROM SdkLog4TdEntity")
    suspend fun getMinLogID(): Long?

    @Query("SELECT MAX(id) FROM SdkLog4TdEntity")
    suspend fun getMaxLogID(): Long?

    @Insert
    suspend fun insertLog(log: SdkLog4TdEntity)

    /**
     * Ids already gone are ignored, so deleting the same batch twice changes nothing.
     */
    @Query("DELETE FROM SdkLog4TdEntity WHERE id IN (:ids)")
    suspend fun deleteLogByIds(ids: LongArray)
}
