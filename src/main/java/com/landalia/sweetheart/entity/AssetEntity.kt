/*
 * Gson model of a user's asset record. Only id is declared non-null, while both certificates,
 * jobUnit and userId are nullable strings.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class AssetEntity(@SerializedName("carCertificate") val carCertificate: String?,
                       @SerializedName("houseCertificate") val houseCertificate: String?,
                       @SerializedName("id") val id: String,
                       @SerializedName("jobUnit") val jobUnit: String?,
                       @SerializedName("userId") val userId: String?)
