/*
 * Stores property values keyed by type and key; updateProperty returns the matched row count, and
 * TdManager inserts only when that count is zero.
 */
package com.dordavo.sdk.android.core.td

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TdPropertyDao {
    /**
     * No conflict strategy is set, so each call adds a new row.
     */
    @Insert
    fun insertOrUpdateProperty(property: TdPropertyEntity)

    @Query("SELECT prop_value FROM td_properties WHERE prop_type = :propType AND prop_key = :propKey")
    fun getPropertyValue(propType: String, propKey: String): String?

    @Query("UPDATE td_properties SET prop_value = :propValue, updated_at = :updatedAt WHERE prop_type = :propType AND prop_key = :propKey")
    fun updateProperty(propType: String, propKey: String, propValue: String, updatedAt: Long): Int
}
