package com.dordavo.sdk.android.core.log

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * getLogById returns rows sorted by id with both bounds inclusive. A null bound returns no rows.
 */
@Dao
interface LogDao4WwyBI {
    /**
     * This compares against id, not launcherID.
     */
    @Query("SELECT * FROM wwy_bi WHERE id = :launchedID")
    suspend fun getLogByLaunchedID(launchedID: Long): List<SdkLog4WwyEntity>?

    @Query("SELECT MIN(launcherID) FROM wwy_bi")
    suspend fun getMinLauncherID(): Long?

    @Query("SELECT MAX(msgID) FROM wwy_bi")
    suspend fun getMaxMsgID(): Long?

    @Query("SELECT MIN(id) FROM wwy_bi")
    suspend fun getMinLogID(): Long?

    @Query("SELECT MAX(id) FROM wwy_bi")
    suspend fun getMaxLogID(): Long?

    @Query("SELECT * FROM wwy_bi WHERE id >= :minId and id <= :maxId order by id")
    suspend fun getLogById(minId: Long?, maxId: Long?): List<SdkLog4WwyEntity>?

    @Insert
    suspend fun insertLog(log: SdkLog4WwyEntity)

    @Query("DELETE FROM wwy_bi WHERE id IN (:ids)")
    suspend fun deleteLogByIds(ids: LongArray)

}
