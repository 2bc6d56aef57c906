/*
 * Holds one user record parsed from JSON with Gson, where each SerializedName ties a property to
 * its JSON key. The record can be put into an Intent or Bundle because Parcelize writes and reads
 * every constructor property in order. Every value is kept as a String, so callers must parse
 * numeric or date text such as lat, lon, golds or vipEndTime themselves.
 */
package com.landalia.sweetheart.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The nullable types mark the keys the record allows to be missing or null. Only assetId, identId
 * and shape are var, so just these can be changed after parsing.
 */
@Parcelize
data class DiscoverEntity(
        @SerializedName("address") val address: String,
        @SerializedName("assetId") var assetId: String?,
        @SerializedName("birthday") val birthday: String?,
        @SerializedName("contactName") val contactName: String,
        @SerializedName("contactPhone") val contactPhone: String,
        @SerializedName("createDate") val createDate: String,
        @SerializedName("distance") val distance: String?,
        @SerializedName("gender") val gender: String,
        @SerializedName("golds") val golds: String,
        @SerializedName("id") val id: String,
        @SerializedName("identId") var identId: String?,
        @SerializedName("invitationCode") val invitationCode: String,
        @SerializedName("job") val job: String,
        @SerializedName("lat") val lat: String,
        @SerializedName("lon") val lon: String,
        @SerializedName("nickName") val nickName: String,
        @SerializedName("password") val password: String,
        @SerializedName("phoneNumber") val phoneNumber: String,
        @SerializedName("photo") val photo: String,
        @SerializedName("profit") val profit: String,
        @SerializedName("promoCode") val promoCode: String,
        @SerializedName("ryToken") val ryToken: String,
        @SerializedName("signature") val signature: String,
        @SerializedName("status") val status: String,
        @SerializedName("tags") val tags: String?,
        @SerializedName("updateDate") val updateDate: String,
        @SerializedName("vipEndTime") val vipEndTime: String,
        @SerializedName("shape") var shape: String?,
        @SerializedName("lastSendMsgTime") val lastSendMsgTime: String,
        @SerializedName("gpsCity") val gpsCity: String?
): Parcelable
