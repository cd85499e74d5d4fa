/*
 * A Room row for one in-app purchase order: its IDs, price, token, receipt and the verify, finish
 * and client_ack states.
 */
package com.dordavo.sdk.android.core.log

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    indices = [Index("order_id"), Index("third_order_id"), Index("product_id"), Index("purchase_token")]
)
data class SdkOrders4Iap(
    @PrimaryKey var id: Long = 0,
    var order_id: String = "",
    var third_order_id: String = "",
    var product_id: String = "",
    var price: Double = 0.0,
    var currency: String = "",
    var order_prduct_type: Int = 0,
    var remark: String = "",
    var extra_json: String = "",
    var purchase_token: String = "",
    var receipt: String = "",
    var verify: Boolean = false,
    var finish: Boolean = false,
    var client_ack: Boolean = false,
    var time: Long = 0
)
