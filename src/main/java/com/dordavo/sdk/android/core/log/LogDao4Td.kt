package com.dordavo.sdk.android.core.log

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LogDao4Td {
    /**
     * The upper bound is exclusive: with ids 1..5, passing getMaxLogID() (5) returns rows 1 to 4
     * only.
     */
    @Query("SELECT * FROM sdk_track WHERE id >= :minLaunchedId and id < :maxLaunchedId")
    suspend fun getLogByLaunchedID(minLaunchedId: Long?, maxLaunchedId: Long?): List<SdkLog4TdEntity>?

    @Query("SELECT MIN(id) FROM sdk_track")
    suspend fun getMinLogID(): Long?

    @Query("SELECT MAX(id) FROM sdk_track")
    suspend fun getMaxLogID(): Long?

    @Insert
    suspend fun insertLog(log: SdkLog4TdEntity)

    @Query("DELETE FROM sdk_track WHERE id IN (:ids)")
    suspend fun deleteLogByIds(ids: LongArray)
}
