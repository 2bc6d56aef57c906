/*
 * Carries one image record, with Gson reading each property from the JSON key that its annotation
 * names.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class TxUserImg(
    @SerializedName("createDate")
    val createDate: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("picUrl")
    val picUrl: String,
    @SerializedName("userId")
    val userId: Int
)
