/*
 * Gson model pairing an Alipay order id with its order string.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class AliPayEntity(@SerializedName("alipayOrderId") val alipayOrderId: String,
                        @SerializedName("orderString") val orderString: String)
