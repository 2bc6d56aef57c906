/*
 * A media list item whose adapter item type depends on the path string.
 */
package com.landalia.sweetheart.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class PhotoEntity(
    var photo: String,
    val id: Int = 0
) : MultiItemEntity {
    override fun getItemType(): Int = when {
        photo.isEmpty() -> 0
        // Matching is case-sensitive, so "clip.mp4" gives 2 but "clip.MP4" gives 1.
        photo.endsWith("avi") || photo.endsWith("asf") || photo.endsWith("rm")
                || photo.endsWith("mp4") || photo.endsWith("3gp") || photo.endsWith("rmvb") || photo.endsWith("wmv") -> 2
        else -> 1
    }
}
