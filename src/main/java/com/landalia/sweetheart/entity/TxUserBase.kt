package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class TxUserBase(
    @SerializedName("address")
    val address: String?,
    @SerializedName("birthday")
    val birthday: String,
    @SerializedName("gender")
    val gender: String,
    @SerializedName("gpsCity")
    val gpsCity: String?,
    @SerializedName("job")
    val job: String?,
    @SerializedName("nickName")
    val nickName: String?,
    @SerializedName("photo")
    val photo: String?,
    @SerializedName("signature")
    val signature: String?,
    @SerializedName("voiceUrl")
    val voiceUrl: String?//语音介绍
)
