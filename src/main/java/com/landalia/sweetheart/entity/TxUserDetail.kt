/*
 * Carries one user's detail record, with Gson reading each property from the JSON key that its
 * annotation names.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

/**
 * All fields except userId are nullable, so absent or null keys leave them null.
 */
data class TxUserDetail(
    @SerializedName("drink")
    val drink: String?,
    @SerializedName("edu")
    val edu: String?,
    @SerializedName("height")
    val height: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("income")
    val income: String?,
    @SerializedName("marriage")
    val marriage: String?,
    @SerializedName("shape")
    val shape: String?,
    @SerializedName("smoke")
    val smoke: String?,
    @SerializedName("userId")
    val userId: String
)
