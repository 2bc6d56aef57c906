/*
 * Holds one hobby read from JSON, made Parcelable by Parcelize.
 */
package com.landalia.sweetheart.entity

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * isChecked has no SerializedName and is a var defaulting to false, so it can change after
 * parsing.
 */
@Parcelize
data class HobbyEntity(
        @SerializedName("id")
        val id: Int,
        @SerializedName("title")
        val title: String,
        @SerializedName("type")
        val type: String,
        var isChecked : Boolean = false
): Parcelable
