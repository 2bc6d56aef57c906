/*
 * Carries one wallet record that Gson parses from annotated JSON keys.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

/**
 * All six properties, including opValue and opTime, are non-null strings.
 */
data class WalletEntity(
    @SerializedName("id")
    val id: String,
    @SerializedName("opTime")
    val opTime: String,
    @SerializedName("opType")
    val opType: String,
    @SerializedName("opValue")
    val opValue: String,
    @SerializedName("sourceName")
    val sourceName: String,
    @SerializedName("userId")
    val userId: String
)
