/*
 * Wraps a response as a status code, an optional message and an optional payload of type T.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class HttpResult<T>(
        @SerializedName("status")
        val status: Int,
        @SerializedName("msg")
        val msg: String?,
        @SerializedName("data")
        val data: T?
)
