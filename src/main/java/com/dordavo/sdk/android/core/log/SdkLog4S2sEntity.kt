/*
 * Room entity for s2s rows. getMergedDeleteDecision uses the type field to tell roas rows from
 * client-log rows.
 */
package com.dordavo.sdk.android.core.log

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class SdkLog4S2sEntity(
    @PrimaryKey var id: Long = 0,
    var time: Long = 0,
    var type: String = "",
    var name: String = "",
    var value: String = ""
)
