/*
 * Holds one gift record that Gson fills from the JSON keys named by each SerializedName, and that
 * Parcelize makes Parcelable for passing between Android components.
 */
package com.landalia.sweetheart.entity

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * The last four fields are nullable, so callers must handle them being absent.
 */
@Parcelize
data class GiftEntity(
    @SerializedName("convertibleGold")
    val convertibleGold: Int,
    @SerializedName("giftGif")
    val giftGif: String,
    @SerializedName("giftName")
    val giftName: String,
    @SerializedName("giftPic")
    val giftPic: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("needGold")
    val needGold: Int?,
    @SerializedName("saleDate")
    val saleDate: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("qty")
    val qty: String?

) : Parcelable
