/*
 * Gson model for the leaf level of the area tree, listed under a Children, without a child list.
 */
package com.landalia.sweetheart.uc.picker

import com.google.gson.annotations.SerializedName

data class ChildrenX(
    @SerializedName("id")
    val id: Int,
    @SerializedName("is_hot")
    val isHot: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("parent_id")
    val parentId: Int
)
