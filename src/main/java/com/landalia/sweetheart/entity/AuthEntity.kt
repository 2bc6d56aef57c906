/*
 * Gson model holding a real name, an ID card string, face and back photo strings, and integer id
 * and userId fields.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class AuthEntity(@SerializedName("id") val id: Int,
                      @SerializedName("idCard") val idCard: String,
                      @SerializedName("photoBack") val photoBack: String,
                      @SerializedName("photoFace") val photoFace: String,
                      @SerializedName("realName") val realName: String,
                      @SerializedName("userId") val userId: Int)
