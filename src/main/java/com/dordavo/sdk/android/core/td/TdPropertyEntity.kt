/*
 * Room row for one stored property: a type and key pair, its value as JSON text, and its last
 * write time in epoch milliseconds.
 */
package com.dordavo.sdk.android.core.td

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "td_properties")
data class TdPropertyEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var prop_type: String = "",
    var prop_key: String = "",
    var prop_value: String = "",  // Store as JSON string
    var updated_at: Long = 0
)
