/*
 * Links a user ID to a phone number that user has shielded, as parsed by Gson.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class ShiledEntity(
    @SerializedName("id")
    val id: Int,//标识 ID
    @SerializedName("shieldNumber")
    val shieldNumber: String,//屏蔽人的号码
    @SerializedName("userId")
    val userId: Int//该实体所属用户ID
)
