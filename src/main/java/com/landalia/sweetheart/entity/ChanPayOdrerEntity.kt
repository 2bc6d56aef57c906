package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class ChanPayOdrerEntity(@SerializedName("status") val status: String)//成功 / 失败
