/*
 * Room entity for the NORMAL rows that SdkLog.addLog writes. msg_id is one above the table's
 * largest at insert time.
 */
package com.dordavo.sdk.android.core.log

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class SdkLog4WwyEntity(
    @PrimaryKey var id: Long = 0,
    var launcher_id: Long = 0,
    var msg_id: Long = 0,
    var cevid: String = "",
    var type: String = "",
    var name: String = "",
    var value: String = "",
    var time: Long = 0
)
