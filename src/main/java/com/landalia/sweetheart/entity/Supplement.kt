/*
 * Holds a user's supplementary profile details parsed by Gson; most attributes are strings, while
 * id and userId are integers.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a key missing from the JSON can leave a non-null String
 * null.
 */
data class Supplement(
    @SerializedName("drink")
    val drink: String,//饮酒
    @SerializedName("edu")
    val edu: String,//学历
    @SerializedName("height")
    val height: String,//身高
    @SerializedName("id")
    val id: Int,//标识ID
    @SerializedName("income")
    val income: String,//收入
    @SerializedName("marriage")
    val marriage: String,//感情状态
    @SerializedName("shape")
    val shape: String,//体型
    @SerializedName("smoke")
    val smoke: String,//抽烟
    @SerializedName("userId")
    val userId: Int//用户ID
)
