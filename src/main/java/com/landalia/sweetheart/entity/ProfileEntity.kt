/*
 * Holds one user's profile as Gson parses it, with each field filled from the JSON key in its
 * SerializedName annotation, and lists for tags and album images.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class ProfileEntity (
    @SerializedName("followed")
    val followed: Boolean,//是否已关注
    @SerializedName("shielded")
    val shielded: Boolean,//是否拉黑屏蔽
    @SerializedName("txTags")
    val txTags: List<HobbyEntity>,//标签
    @SerializedName("txUserBase")
    val txUserBase: TxUserBase,//基本资料
    @SerializedName("txUserDetail")
    val txUserDetail: TxUserDetail,//标签描述
    @SerializedName("txUserImgs")
    val txUserImgs: List<TxUserImg>//相册
)
