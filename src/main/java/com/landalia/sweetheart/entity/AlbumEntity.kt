/*
 * Gson model for one album picture, with its creation date, id, picture URL and owning userId.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class AlbumEntity(@SerializedName("createDate") val createDate: String,
                       @SerializedName("id") val id: Int,
                       @SerializedName("picUrl") val picUrl: String,
                       @SerializedName("userId") val userId: Int)
