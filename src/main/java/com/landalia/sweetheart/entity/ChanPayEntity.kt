package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class ChanPayEntity(@SerializedName("chanpayOrderId") val chanpayOrderId: Int?,
                         @SerializedName("url") val url: String?)
