/*
 * Holds system configuration values that Gson reads from JSON; each property is bound by
 * @SerializedName to the key of the same spelling.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a key missing from the JSON can leave one of these non-null
 * String properties holding null.
 */
data class SysConfigEntity(
    @SerializedName("authVipDay")
    val authVipDay: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("money")
    val money: String,
    @SerializedName("perfectVipDay")
    val perfectVipDay: String,
    @SerializedName("shareVipDay")
    val shareVipDay: String,
    @SerializedName("shelfing")
    val shelfing: String,
    @SerializedName("platPhone")
    val platPhone: String
)
