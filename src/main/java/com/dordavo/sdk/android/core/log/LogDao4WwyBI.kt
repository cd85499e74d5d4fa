/*
 * Room DAO for SdkLog4WwyEntity rows, which carry id, launcher_id and msg_id; rows are read per
 * launcher or by inclusive id range, both ordered by id, and deleted by id.
 */
package com.dordavo.sdk.android.core.log

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * MAX(msg_id) spans all launchers and is null when the table is empty.
 */
@Dao
interface LogDao4WwyBI {
    /**
     * Filters on launcher_id, not id: with launcher_id values 3,3,4, passing 3 returns two rows in
     * id order.
     */
    @Query("SELECT * FROM SdkLog4WwyEntity WHERE launcher_id = :launchedID order by id")
    suspend fun getLogByLaunchedID(launchedID: Long): List<SdkLog4WwyEntity>?

    @Query("SELECT MIN(launcher_id) FROM SdkLog4WwyEntity")
    suspend fun getMinLauncherID(): Long?

    @Query("SELECT MAX(msg_id) FROM SdkLog4WwyEntity")
    suspend fun getMaxMsgID(): Long?

    @Query("SELECT MIN(id) FROM SdkLog4WwyEntity")
    suspend fun getMinLogID(): Long?

    @Query("SELECT MAX(id) FROM SdkLog4WwyEntity")
    suspend fun getMaxLogID(): Long?

    @Query("SELECT * FROM SdkLog4WwyEntity WHERE id >= :minId and id <= :maxId order by id")
    suspend fun getLogById(minId: Long?, maxId: Long?): List<SdkLog4WwyEntity>?

    @Insert
    suspend fun insertLog(log: SdkLog4WwyEntity)

    /**
     * Deletes by id only; to clear a launcher, pass the ids that getLogByLaunchedID returned.
     */
    @Query("DELETE FROM SdkLog4WwyEntity WHERE id IN (:ids)")
    suspend fun deleteLogByIds(ids: LongArray)

}
