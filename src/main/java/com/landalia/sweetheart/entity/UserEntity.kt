/*
 * Holds one user's profile as Gson reads it from JSON, each property bound to the key named in its
 * @SerializedName annotation. Numeric-looking values such as golds, lat, lon and distance are kept
 * as strings, so callers must parse them before doing arithmetic.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equality, hashCode, toString and copy cover every constructor property.
 * Properties declared var can be changed in place after parsing, while val ones need copy. With no
 * no-argument constructor, Gson creates the object without running Kotlin's null checks, so a key
 * missing from the JSON leaves even a non-null String or List property holding null.
 */
data class UserEntity(
    @SerializedName("address")
    var address: String,
    //阿里云存储资源ID
    @SerializedName("assetId")
    val assetId: String,
    //生日
    @SerializedName("birthday")
    var birthday: String,
    @SerializedName("contactName")
    var  contactName: String,
    @SerializedName("contactPhone")
    var contactPhone: String?,
    //创建日期
    @SerializedName("createDate")
    val createDate: String,
    //距离
    @SerializedName("distance")
    val distance: String,
    @SerializedName("gender")
    val gender: String,
    //金币
    @SerializedName("golds")
    val golds: String,
    //用户ID
    @SerializedName("id")
    val id: String,
    //标识ID
    @SerializedName("identId")
    val identId: String,
    //用户自己的邀请码
    @SerializedName("invitationCode")
    val invitationCode: String,
    //职业
    @SerializedName("job")
    var job: String,
    //纬度
    @SerializedName("lat")
    val lat: String,
    //经度
    @SerializedName("lon")
    val lon: String,
    //昵称
    @SerializedName("nickName")
    var nickName: String,
    //用户密码
    @SerializedName("password")
    val password: String,
    //手机号码
    @SerializedName("phoneNumber")
    var phoneNumber: String,
    //头像
    @SerializedName("photo")
    var photo: String,
    @SerializedName("profit")
    val profit: String,
    //邀请人的邀请码
    @SerializedName("promoCode")
    val promoCode: String,
    //融云的token
    @SerializedName("ryToken")
    val ryToken: String,
    //不允许看我的用户
    @SerializedName("shileds")
    var shileds : List<ShiledEntity>,
    //签名
    @SerializedName("signature")
    var signature: String,
    //用户当前状态
    @SerializedName("status")
    val status: String,
    //用户的标签
    @SerializedName("tags")
    var tags: String,
    //更新日期
    @SerializedName("updateDate")
    val updateDate: String,
    //VIP到期时间
    @SerializedName("vipEndTime")
    var vipEndTime: String?,
    //新关注推送开关
    @SerializedName("newFollowPush")
    var newFollowPush: String ,
    //新消息推送开关
    @SerializedName("newMsgPush")
    var newMsgPush: String ,
    //GPS定位的城市
    @SerializedName("gpsCity")
    val gpsCity: String


)
