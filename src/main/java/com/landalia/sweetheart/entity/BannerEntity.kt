package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class BannerEntity(
    @SerializedName("img")
    val img: String?,//图片地址
    @SerializedName("title")
    val title: String?,
    @SerializedName("type")
    val type: String,//跳转到外部链接 / 跳转到内部页面
    @SerializedName("url")
    val url: String?//链接或页面内容
)
