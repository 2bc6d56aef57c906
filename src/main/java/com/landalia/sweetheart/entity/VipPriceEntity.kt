/*
 * Carries one price record parsed by Gson, with all four properties kept as strings.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class VipPriceEntity ( @SerializedName("id")
 val id: String,
    @SerializedName("rmb")
    val rmb: String,
    @SerializedName("vipDay")
    val vipDay: String,
    @SerializedName("gold")
    val gold: String)
