package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

/**
 * type 2 免费聊天次数, 3 单条消息价格, 4 免费连麦时长, 5 分钟连麦价格; one..two is the allowed range.
 */
data class GoldCoinConfig(
    @SerializedName("type")
    val type: Int,
    @SerializedName("one")
    val one: String,
    @SerializedName("two")
    val two: String
)
