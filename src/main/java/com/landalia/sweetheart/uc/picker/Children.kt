/*
 * Gson model for the second level of the area tree, listed under an AreaBean and holding ChildrenX
 * entries.
 */
package com.landalia.sweetheart.uc.picker

import com.google.gson.annotations.SerializedName

data class Children(
    @SerializedName("children")
    val children: List<ChildrenX>,
    @SerializedName("id")
    val id: Int,
    @SerializedName("is_hot")
    val isHot: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("parent_id")
    val parentId: Int
)
