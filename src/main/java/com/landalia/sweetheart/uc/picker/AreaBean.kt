package com.landalia.sweetheart.uc.picker

import com.google.gson.annotations.SerializedName

/**
 * 地区
 */
data class AreaBean(
    @SerializedName("children")
    val children: List<Children>,
    @SerializedName("id")
    val id: Int,
    @SerializedName("is_hot")
    val isHot: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("parent_id")
    val parentId: Int
)
