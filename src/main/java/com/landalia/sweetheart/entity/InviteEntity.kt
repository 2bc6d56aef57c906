package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class InviteEntity(
    @SerializedName("createDate")
    val createDate: String,
    @SerializedName("nickName")
    val nickName: String?,
    @SerializedName("photo")
    val photo: String?
)
