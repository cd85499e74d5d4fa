/*
 * Opens the Room database named "sdklog" the first time this object is accessed, and exposes its
 * DAOs. The init block runs once. If GlobalRef.appInst is still null at that moment, every DAO
 * stays null for the life of the process. Callers must therefore null-check each DAO.
 */
package com.dordavo.sdk.android.core

import androidx.room.Room
import com.dordavo.sdk.android.core.log.LogDB
import com.dordavo.sdk.android.core.log.LogDao4Iap
import com.dordavo.sdk.android.core.log.LogDao4S2s
import com.dordavo.sdk.android.core.log.LogDao4Td
import com.dordavo.sdk.android.core.log.LogDao4WwyBI
import com.dordavo.sdk.android.core.td.TdPropertyDao

object SdkDbConfig {
    var log4WwyDao: LogDao4WwyBI? = null
        private set
    var log4TdDao: LogDao4Td? = null
        private set
    var log4S2sDao: LogDao4S2s? = null
        private set
    var log4IapDao: LogDao4Iap? = null
        private set
    var tdPropertyDao: TdPropertyDao? = null
        private set

    init {
        val context = GlobalRef.appInst
        context?.let {
            // On a schema change, the tables are dropped and recreated instead of migrated, so
            // stored rows are lost.
            Room.databaseBuilder(it, LogDB::class.java, "sdklog").fallbackToDestructiveMigration().build().also {
                log4WwyDao = it.logDao4Wwy()
                log4TdDao = it.logDao4Td()
                log4S2sDao = it.logDao4S2s()
                log4IapDao = it.logDao4Iap()

                tdPropertyDao = it.logDao4TdProperty()
            }
        }
    }
}
