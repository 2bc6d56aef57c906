package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class WxPayEntity(
    @SerializedName("appid") val appid: String?,
    @SerializedName("partnerid") val partnerid: String?,
    @SerializedName("prepayid") val prepayid: String?,
    @SerializedName("packageValue") val packageValue: String?,
    @SerializedName("noncestr") val noncestr: String?,
    @SerializedName("timestamp") val timestamp: String?,
    @SerializedName("sign") val sign: String?
)
