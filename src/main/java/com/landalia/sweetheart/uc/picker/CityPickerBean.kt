package com.landalia.sweetheart.uc.picker

import com.google.gson.annotations.SerializedName

/**
 * 城市数据实体类
 */
data class CityPickerBean(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val `data`: Data,
    @SerializedName("msg")
    val msg: String
)
