/*
 * Holds one gold entry read from JSON, keeping gold, id and rmb as strings.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class GoldEntity(
    @SerializedName("gold")
    val gold: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("rmb")
    val rmb: String
)
